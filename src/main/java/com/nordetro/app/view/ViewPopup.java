/*
 * Draws a rounded, bordered panel whose margins, padding and corner radius all scale with the
 * activity's screen height, and keeps a separately supplied close button placed near its top-right
 * corner. onMeasure sets the margins and padding, onLayout repositions the close button from this
 * view's offset in the window, and onDraw paints two nested rounded rectangles. The context must
 * be a BaseActivity, and both this view and the close button must carry FrameLayout.LayoutParams,
 * because every sizing step casts to them.
 */
package com.nordetro.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordetro.app.BaseActivity;

@SuppressWarnings("deprecation")
public class ViewPopup extends RelativeLayout {

	/**
	 * Stays null until setClose is called; until then onLayout leaves the button alone.
	 */
	private ImageView close;
	
	public ViewPopup(Context context) {
		super(context);
	}
	
	public ViewPopup(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public ViewPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Update layout params
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// The margin is 250/4000 of the screen height, so a 2000 px tall screen gives 125 px on
		// each side; setLayoutParams here also requests another layout pass.
		int border = (int) (((BaseActivity) getContext()).screenHeight() / 4000f * 250f);
		lp.leftMargin = border;
		lp.topMargin = border;
		lp.rightMargin = border;
		lp.bottomMargin = border;
		setLayoutParams(lp);
		
		// The padding is 150/4000 of the screen height (75 px on a 2000 px screen), which keeps
		// children inside the drawn border.
		int padding = (int) (((BaseActivity) getContext()).screenHeight() / 4000f * 150f);
		setPadding(padding, padding, padding, padding);
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		 if (close != null) {
	            // The close button is placed against the popup's position in the window, not
	            // within its direct parent, so this top is summed over the ancestors.
	            int topX = getRelativeTop(this);
	            FrameLayout.LayoutParams closeParams = (FrameLayout.LayoutParams) close.getLayoutParams();
	            int marginTop = (int) (((BaseActivity) getContext()).screenHeight() / 4000f * 50f);
	            int marginLeft = (int) (((BaseActivity) getContext()).screenHeight() / 4000f * 200f);
	            // The button sits 50/4000 of the screen height above the popup's top, with its
	            // right edge 200/4000 of the screen height in from the right screen edge.
	            closeParams.topMargin = topX - marginTop;
	            closeParams.leftMargin = ((BaseActivity) getContext()).screenWidth() - close.getWidth() - marginLeft;
	            close.setLayoutParams(closeParams);
	        }
	}
	
	/**
	 * Recurses up the parent chain, adding each view's top, and stops at the view whose parent is
	 * the root view.
	 */
	private int getRelativeTop(View myView) {
	    if (myView.getParent() == myView.getRootView())
	        return myView.getTop();
	    else
	        return myView.getTop() + getRelativeTop((View) myView.getParent());
	}
	
	@Override
	public void onDraw(Canvas canvas){
		int color = Color.parseColor("#555555");
		int radius = (int) (((BaseActivity) getContext()).screenHeight() / 4000f * 250f);
		// The outer shape fills the whole canvas and uses the same scaled radius as the margins.
		RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
		Paint rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setDither(true);
		rectPaint.setFilterBitmap(true);
		rectPaint.setColor(color);
		canvas.drawRoundRect(rect, radius, radius, rectPaint);
		
		int screenHeight = ((BaseActivity)getContext()).screenHeight();
        // The inner rectangle is inset by 12/4000 of the screen height, and its radius shrinks by
        // the same amount so the outer color shows as an even rim; on a 2000 px screen that is a 6
        // px inset and a 119 px radius.
        int minusBorder = (int)(((float)screenHeight / 4000f ) * 12);
		RectF rectInner = new RectF(minusBorder, minusBorder, canvas.getWidth() - minusBorder, canvas.getHeight() - minusBorder);
		int colorBackDraw = Color.parseColor("#ECECEC");
		Paint rectPaintBack = new Paint();
		rectPaintBack.setAntiAlias(true);
		rectPaintBack.setDither(true);
		rectPaintBack.setFilterBitmap(true);
		rectPaintBack.setColor(colorBackDraw);
		canvas.drawRoundRect(rectInner, radius-minusBorder, radius-minusBorder, rectPaintBack);
	}
	
	public void setClose(ImageView close) {
	    this.close = close;
	  }
}
