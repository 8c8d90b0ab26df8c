package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's ShareSDK: sharing goes through Android's own chooser (see OnekeyShare),
 * so there is nothing to set up; it only notes that it was asked to.
 */
public class ShareSDK {
	private static boolean initialized;

	public static void initSDK(Context context) {
		initialized = true;
	}
}
