package com.calrezo.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calrezo.utils.LoadMask;

/**
 * Base of the sign-in and sign-up screens (a plain Activity).
 */
public class BaseActivityV2 extends Activity {
	protected LoadMask loadMask;  // loading dialog
	protected boolean state;      // "state" of the last server answer
	protected String msg;        // "msg" of the last server answer

	@Override
	protected void onResume() {
		// hide the soft keyboard of the focused view
		View v = getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		super.onResume();
	}
}
