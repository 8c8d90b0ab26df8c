package com.calrezo.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calrezo.utils.LoadMask;

/**
 * Base of most screens (a support FragmentActivity, so it can host support fragments).
 */
public class BaseActivity extends FragmentActivity {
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
