/*
 * Draws a square share button. onMeasure forces both sides to 290/4000 of the BaseActivity screen
 * height. onDraw paints a dark rounded frame, a light inner card that turns white while pressed,
 * and a share icon, then lets Button draw its text on top. The text size is reset to 120/4000 of
 * the screen height on every draw, and onTouchEvent keeps the pressed flag that onDraw reads.
 */
package com.nordetro.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Button;

import com.nordetro.app.BaseActivity;
import com.nordetro.app.R;

public class ViewButtonShare extends Button{
    boolean isDown = false;
    private int buttonType = 0;
    public ViewButtonShare(final Context context) {
        super( context );
    }

    public ViewButtonShare(final Context context, final AttributeSet attrs) {
        super( context, attrs );
    }

    public ViewButtonShare(final Context context, final AttributeSet attrs, final int defStyle) {
        super( context, attrs, defStyle);
    }

    public void setButtonType(int buttonType){
        this.buttonType = buttonType;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height =((BaseActivity)getContext()).screenHeight();
        height = (int) (((height/4000.0f)*290));
        // Both sides get the same value and the measured width is discarded, giving 145x145 on a
        // 2000 px screen.
        setMeasuredDimension(height, height );

        setBackgroundColor(Color.TRANSPARENT);
        setPadding( 0, 0, 0, 0 );


    }


    public void onDraw(final Canvas canvas) {

        int screenHeight = ((BaseActivity)getContext()).screenHeight();

        int cl = (Color.parseColor("#555555"));
        float textsize = (screenHeight/4000.0f)*120;
        // The text size is 120/4000 of the screen height, which is 60 px at 2000.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        // The outer radius is two fifths of the height, 58 at a height of 145. The inner card's
        // radius is that value less the 8/4000 inset.
        int roundValue = (int) (((float)canvas.getHeight())/5*2);
        RectF rectF = new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());
        Paint rectPaint = new Paint();

        rectPaint.setAntiAlias(true);
        rectPaint.setDither(true);
        rectPaint.setFilterBitmap(true);
        rectPaint.setColor(cl);
        canvas.drawRoundRect(rectF,roundValue,roundValue, rectPaint);


        int space = (int) ((screenHeight/4000.0f)*8);
        // topdown is a twentieth of the height: 145/20 truncates to 7.
        int topdown = (int) (((float)canvas.getHeight())/20);



        int roundValue2 = ((int) (((float)canvas.getHeight())/5*2))-space;
        int cl2 = (Color.parseColor("#ECECEC"));

        if(isDown){
            cl2 = (Color.parseColor("#ffffff"));
        }


        rectF = new RectF((float) space, (float) space, canvas.getWidth() - (float)space, canvas.getHeight() - (float) space);
        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setDither(true);
        rectPaint.setFilterBitmap(true);
        rectPaint.setColor(cl2);
        canvas.drawRoundRect(rectF,roundValue2,roundValue2, rectPaint);


        // The icon side is the height minus four topdowns, 145 - 28 = 117. It is drawn at (7,14),
        // which leaves 14 px below it.
        int wd = canvas.getHeight()-(topdown*4);
        Bitmap icon = BitmapController.getCrop(getContext(), R.drawable.icon_share, wd, wd);
        // If getCrop returns null, both the icon and the bold typeface are skipped.
        if(icon!=null){
            canvas.drawBitmap(icon, topdown*1, topdown*2, null);
            setTypeface(null, Typeface.BOLD);
            icon.recycle();
        }


        // Button draws its label last, over the card and icon.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent  event) {
        // Up, move or cancel clears the pressed look and down sets it. Each change triggers a
        // redraw before normal Button handling runs.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isDown = false;
            invalidate();
        }else
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isDown = true;
                invalidate();
            }

        return super.onTouchEvent(event);

    }



}
