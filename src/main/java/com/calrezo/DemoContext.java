package com.calrezo;

import android.content.Context;

import io.rong.imkit.RongIM;

/**
 * Holds what the chat screens share: the Rong location callback waiting for a picked location
 * (set when Rong asks for a location, answered by SOSOLocationActivity).
 */
public class DemoContext {
	/**
	 * Null until init runs, so getInstance returns null before that.
	 */
	private static DemoContext mDemoContext;
	/**
	 * Set when Rong asks for a location and answered by SOSOLocationActivity. Nothing here clears
	 * it after use.
	 */
	private RongIM.LocationProvider.LocationCallback mLastLocationCallback;

	/**
	 * Each call makes a new instance, which drops any waiting callback. The context argument is
	 * not used.
	 */
	public static void init(Context context) {
		mDemoContext = new DemoContext();
	}

	public static DemoContext getInstance() {
		return mDemoContext;
	}

	public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
		return mLastLocationCallback;
	}

	public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
		mLastLocationCallback = lastLocationCallback;
	}
}
