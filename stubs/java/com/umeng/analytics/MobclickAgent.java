package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's MobclickAgent (usage analytics): nothing is reported anywhere; it only
 * notes the settings and the page being shown.
 */
public class MobclickAgent {
	private static boolean activityDurationTrack = true;
	private static String resumedPage;

	public static void openActivityDurationTrack(boolean track) {
		activityDurationTrack = track;
	}

	public static void onResume(Context context) {
		resumedPage = context.getClass().getName();
	}

	public static void onPause(Context context) {
		resumedPage = null;
	}
}
