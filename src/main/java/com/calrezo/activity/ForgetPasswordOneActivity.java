package com.calrezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrezo.constant.URL;
import com.calrezo.R;

/**
 * Forgotten password, step one: the screen of PhoneRegistActivity with the title from extra "title",
 * the code sent by resetPwdBefore and checked by checkPswdCode, then ForgetPasswordTwoActivity.
 */
public class ForgetPasswordOneActivity extends PhoneRegistActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate and before any tap. The parent reads these on every send and
		// check.
		sendUrl = URL.RESET_PWD_BEFORE;
		checkUrl = URL.CHECK_PSWD_CODE;
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.ll_links).setVisibility(View.GONE);
	}

	@Override
	protected void next() {
		Intent intent = new Intent(this, ForgetPasswordTwoActivity.class);
		// The checked code goes on under "verificationCode", not "code".
		intent.putExtra("phone", phone);
		intent.putExtra("verificationCode", code);
		startActivity(intent);
		finish();
	}
}
