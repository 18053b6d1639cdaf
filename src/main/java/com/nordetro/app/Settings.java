package com.nordetro.app;

import android.content.SharedPreferences;

import com.sromku.simple.fb.Permission;

public class Settings {

	public static final Permission[] FB_PERMISSIONS = new Permission[] { Permission.PUBLIC_PROFILE, Permission.USER_FRIENDS, Permission.PUBLISH_ACTION };

	// when the last ad ended; the next may be watched two minutes later
	public static long adCoolDown = 0;

	static SharedPreferences prefs;

	public static boolean isAdDisabled() {
		return prefs != null && prefs.getBoolean("AD_DISABLED", false);
	}

}
