package com.calrezo.activity;

import android.support.v4.app.FragmentActivity;

import com.calrezo.utils.LoadMask;
import com.calrezo.utils.Tools;

/**
 * Base of most screens (a support FragmentActivity, so it can host support fragments).
 */
public class BaseActivity extends FragmentActivity {
	protected LoadMask loadMask;  // loading dialog
	protected boolean state;      // "state" of the last server answer
	protected String msg;        // "msg" of the last server answer

	@Override
	protected void onResume() {
		// Hides the soft keyboard every time the screen comes back to the front.
		Tools.hideKeyBord(this);
		super.onResume();
	}
}
