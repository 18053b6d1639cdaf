/*
 * Draws a button as two nested rounded rectangles sized from the screen height, optionally with a
 * games icon when the type is 1, then lets Button draw its text on top.
 */
package com.nordetro.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.nordetro.app.BaseActivity;
import com.nordetro.app.R;

public class ViewButton extends Button {

    private int buttonType = 0;

    public ViewButton(final Context context, final AttributeSet attrs) {
        super( context, attrs );
    }

    public void setButtonType(int buttonType){
        this.buttonType = buttonType;
    }

    public void onDraw(final Canvas canvas) {
        // The context must be a BaseActivity, or this cast throws.
        int screenHeight = ((BaseActivity)getContext()).screenHeight();
        // Text size and border are fractions of the screen height: on a 2000-pixel-high screen the
        // text is 60 px and the border 4 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenHeight/4000.0f)*120);
        setBackgroundColor(Color.TRANSPARENT);

        // The corner radius is two fifths of the height, and the inner rectangle's radius is
        // reduced by the border so both curves stay parallel.
        int roundValue = (int) (((float)canvas.getHeight())/5*2);
        Paint rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setColor(Color.parseColor("#FF7300"));
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight()), roundValue, roundValue, rectPaint);

        int space = (int) ((screenHeight/4000.0f)*8);
        rectPaint.setColor(Color.parseColor("#ECECEC"));
        canvas.drawRoundRect(new RectF(space, space, canvas.getWidth() - space, canvas.getHeight() - space), roundValue - space, roundValue - space, rectPaint);

        if(buttonType==1){
            // The icon is three fifths of the height and sits one fifth in from the top and left,
            // so it is centred vertically: for a height of 100, a 60 px icon is drawn at 20,20.
            int wd = canvas.getHeight()/5*3;
            Bitmap icon = BitmapController.getCrop(getContext(), R.drawable.icon_games, wd, wd);
            canvas.drawBitmap(icon, canvas.getHeight()/5, canvas.getHeight()/5, null);
            icon.recycle();
        }

        super.onDraw(canvas);
    }
}
