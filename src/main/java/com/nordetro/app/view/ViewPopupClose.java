/*
 * Draws the round close button used with the popup: a square sized from the screen height, with
 * the close icon painted over two concentric circles that form a ring.
 */
package com.nordetro.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nordetro.app.BaseActivity;
import com.nordetro.app.R;

public class ViewPopupClose extends ImageView {
	

	public ViewPopupClose(Context context) {
		super(context);
	}
	
	public ViewPopupClose(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public ViewPopupClose(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This ignores the parent's constraints and forces a square of 250/4000 of the screen
		// height, 125 px on a 2000 px screen. The 24/4000 padding then shrinks the icon inside the
		// circle.
		int size = (int) (((BaseActivity) getContext()).screenHeight() / 4000f * 250f);
		setMeasuredDimension(size, size);
		setBackgroundColor(Color.TRANSPARENT);
		setImageResource(R.drawable.icon_close);
		
		int screenHeight = ((BaseActivity)getContext()).screenHeight();
        int minusBorder = (int)(((float)screenHeight / 4000f ) * 24);
		setPadding(minusBorder, minusBorder, minusBorder, minusBorder);
	}
	
	@Override
	public void onDraw(Canvas canvas){
		int colorBack = Color.parseColor("#555555");
		// Half the canvas height fills a square canvas, and the inner circle is 12/4000 of the
		// screen height smaller, which leaves a ring. super.onDraw runs last so the icon lands on
		// top.
		int radius = (int)(canvas.getHeight() / 2f);
		Paint rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setDither(true);
		rectPaint.setFilterBitmap(true);
		rectPaint.setColor(colorBack);
		canvas.drawCircle(radius, radius, radius, rectPaint);
		
		int screenHeight = ((BaseActivity)getContext()).screenHeight();
        int minusBorder = (int)(((float)screenHeight / 4000f ) * 12);
		int color = Color.parseColor("#D1D1D1");
		rectPaint.setColor(color);
		canvas.drawCircle(radius, radius, radius-minusBorder, rectPaint);
		super.onDraw(canvas);
	}

}
