package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's ShareSDK: sharing goes through Android's own chooser (see OnekeyShare),
 * so there is nothing to set up.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
