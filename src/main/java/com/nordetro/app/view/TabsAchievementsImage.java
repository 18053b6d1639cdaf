/*
 * ImageView that makes its height equal to its measured width, so each cell is square whatever its
 * drawable.
 */
package com.nordetro.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TabsAchievementsImage extends ImageView {

	public TabsAchievementsImage(Context context) {
		super(context);
	}

	public TabsAchievementsImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super runs first to resolve the width from the spec, which is then reused as the height:
		// a 240 px wide cell becomes 240 px tall.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

}
