/*
 * Draws a radio button as a rounded pill. When checked, it shows a solid accent pill with a
 * bullseye of concentric circles at the left. When unchecked, it shows a grey border, a light
 * inner card that turns white while pressed, and a hollow grey ring. The height and text size
 * scale with the BaseActivity screen height, and a left padding of 0.9 times the height keeps the
 * label clear of the circle.
 */
package com.nordetro.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.RadioButton;

import com.nordetro.app.BaseActivity;

public class ViewChoice extends RadioButton{
    boolean isDown = false;
    public ViewChoice(final Context context) {
        super( context );
    }

    public ViewChoice(final Context context, final AttributeSet attrs) {
        super( context, attrs );
    }

    public ViewChoice(final Context context, final AttributeSet attrs, final int defStyle) {
        super( context, attrs, defStyle );
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = ((BaseActivity)getContext()).screenHeight();
        // The height is 290/4000 of the screen height, which is 145 at 2000. That makes the left
        // padding (int)(145*0.9) = 130.
        height = (int) (((height/4000.0f)*290));
        int width = getMeasuredWidth();
        setMeasuredDimension(width, height );
        float textsize = (((BaseActivity)getContext()).screenHeight()/4000.0f)*120;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        setBackgroundColor(Color.TRANSPARENT);
        setPadding( (int) (height*0.9), 0, 0, 0 );
    }

    public void onDraw(final Canvas canvas) {


        int screenHeight = ((BaseActivity)getContext()).screenHeight();

        int cl_on = (Color.parseColor("#828282"));
        int cl = (Color.parseColor("#FF7300"));

        // The outer pill is accent-colored only when checked and grey otherwise.
        if(!isChecked()){
            cl= cl_on;
        }


        int roundValue = (int) (((float)canvas.getHeight())/5*2);
        RectF rectF = new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());
        Paint rectPaint = new Paint();

        rectPaint.setAntiAlias(true);
        rectPaint.setDither(true);
        rectPaint.setFilterBitmap(true);
        rectPaint.setColor(cl);
        canvas.drawRoundRect(rectF,roundValue,roundValue, rectPaint);


        int space = (int) ((screenHeight/4000.0f)*8);



        int roundValue2 = ((int) (((float)canvas.getHeight())/5*2))-space;
        int cl2 = (Color.parseColor("#d1d1d1"));

        if(isDown){
            cl2 = (Color.parseColor("#ffffff"));
        }

        // The inner card is drawn only when unchecked, so a checked button shows the full accent
        // pill.
        if(!isChecked()){
            rectF = new RectF((float) space, (float) space, canvas.getWidth() - (float)space, canvas.getHeight() - (float) space);
            rectPaint = new Paint();
            rectPaint.setAntiAlias(true);
            rectPaint.setDither(true);
            rectPaint.setFilterBitmap(true);
            rectPaint.setColor(cl2);
            canvas.drawRoundRect(rectF,roundValue2,roundValue2, rectPaint);
        }


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setStrokeWidth(space);



        // At height 145 with space 4, the circles centred at (72,72) have radii 29 (light), 25
        // (accent) and 17 (light). Because the stroke is 4 wide, each circle reaches 2 px past its
        // radius.
        if(isChecked()){
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor((Color.parseColor("#d1d1d1")));
            canvas.drawCircle(canvas.getHeight()/2,canvas.getHeight()/2,canvas.getHeight()/5, paint);
            paint.setColor(Color.parseColor("#FF7300"));
            canvas.drawCircle(canvas.getHeight()/2,canvas.getHeight()/2,(canvas.getHeight()/5) - space, paint);
            paint.setColor((Color.parseColor("#d1d1d1")));
            canvas.drawCircle(canvas.getHeight()/2,canvas.getHeight()/2,(canvas.getHeight()/5)-space-(space*2), paint);

        }else{
            // When unchecked, only a ring is drawn: radius 29 at height 145 with a 4 px stroke.
            paint.setColor(cl_on);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(canvas.getHeight()/2,canvas.getHeight()/2,canvas.getHeight()/5, paint);
        }








        // The left padding is recomputed from the drawn height, and the other three sides keep
        // their current values.
        setPadding( (int) (canvas.getHeight()*0.9), getPaddingTop(), getPaddingRight(), getPaddingBottom() );

        // RadioButton draws its label after the shapes, so the text sits on top.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent  event) {
        // The pressed flag follows the touch: down sets it, and up, move or cancel clears it. Each
        // change requests a redraw.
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
