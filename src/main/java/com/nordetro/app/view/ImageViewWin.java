/*
 * Adds nothing to TabsAchievementsImage; it exists for layout XML and keeps height equal to width.
 */
package com.nordetro.app.view;

import android.content.Context;
import android.util.AttributeSet;

public class ImageViewWin extends TabsAchievementsImage {

	public ImageViewWin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
