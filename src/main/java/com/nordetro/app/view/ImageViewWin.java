package com.nordetro.app.view;

import android.content.Context;
import android.util.AttributeSet;

/** The picture of the finished adventure on the level-up screen, square like an achievement's. */
public class ImageViewWin extends TabsAchievementsImage {

	public ImageViewWin(Context context) {
		super(context);
	}

	public ImageViewWin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
