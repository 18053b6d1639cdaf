/*
 * Draws a checkbox as a pill-shaped toggle. The track and knob take one color when checked and
 * another when unchecked, and the knob sits at the right end when checked and at the left end
 * otherwise. The size comes from the activity's screen dimensions rather than from the measure
 * specs, so the context must be a BaseActivity. onDraw never calls the superclass, so the
 * checkbox's own button and text are not painted.
 */
package com.nordetro.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.nordetro.app.BaseActivity;

public class ViewSwitch extends CheckBox {
	
	public ViewSwitch(Context context) {
		super(context);
	}
	
	public ViewSwitch(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public ViewSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int screenHeight = ((BaseActivity)getContext()).screenHeight();
		int screenWidth = ((BaseActivity)getContext()).screenWidth();
        // Height follows the screen height (140/4000) and width follows the screen width
        // (440/4000); a 2000 by 1000 px screen gives 70 px high by 110 px wide.
        int height = (int) (((float)screenHeight / 4000f ) * 140);
        int width = (int) (((float)screenWidth / 4000f ) * 440);
        setMeasuredDimension(width, height);
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0, 0, 0, 0);
    }
	
      
    @Override
    public void onDraw(Canvas canvas){
    	int color = Color.parseColor("#a50b03");
    	if (isChecked())
    		color = Color.parseColor("#78a000");
    	// Using half the height as the radius turns the outer rounded rectangle into a pill with
    	// semicircular ends.
    	int radius = (int)(canvas.getHeight() / 2f);
    	RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
    	Paint rectPaint = new Paint();
    	rectPaint.setAntiAlias(true);
    	rectPaint.setDither(true);
    	rectPaint.setFilterBitmap(true);
    	rectPaint.setColor(color);
    	canvas.drawRoundRect(rect, radius, radius, rectPaint);
        int screenHeight = ((BaseActivity)getContext()).screenHeight();
        // The inner track is inset by 8/4000 of the screen height, and its radius is reduced by
        // the same inset so the colored rim stays even.
        int minusBorder = (int) (((float)screenHeight / 4000f ) * 8);
        int radiusInner = (int)(canvas.getHeight() / 2f) - minusBorder;
        int colorInner = Color.parseColor("#ECECEC");
        RectF rectInner = new RectF(minusBorder, minusBorder, canvas.getWidth() - minusBorder, canvas.getHeight() - minusBorder);
		Paint rectInnerPaint = new Paint();
		rectInnerPaint.setAntiAlias(true);
		rectInnerPaint.setDither(true);
		rectInnerPaint.setFilterBitmap(true);
		rectInnerPaint.setColor(colorInner);
		canvas.drawRoundRect(rectInner, radiusInner, radiusInner, rectInnerPaint);
        // The knob radius is 55/4000 of the screen height and it reuses the state color, centered
        // in one semicircular end; with a 2000 px screen and a 70 px height this gives center 35,
        // inset 4 and knob radius 27.
        int height = (int) (((float)screenHeight / 4000f ) * 55);
        if (isChecked())
        	canvas.drawCircle(canvas.getWidth() - radius, radius, height, rectPaint);
        else
        	canvas.drawCircle(radius, radius, height, rectPaint);
    }

}
