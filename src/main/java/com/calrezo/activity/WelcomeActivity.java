package com.calrezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.calrezo.R;
import com.calrezo.activity.main.NewMainViewActivity;

/**
 * Welcome: log in, sign up, or look around without an account.
 */
public class WelcomeActivity extends BaseActivityV2 implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		findViewById(R.id.tv_login).setOnClickListener(this);
		findViewById(R.id.tv_regist).setOnClickListener(this);
		findViewById(R.id.tv_look_around).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			startActivity(new Intent(this, EmailLoginActivity.class));
			break;
		case R.id.tv_regist:
			startActivity(new Intent(this, EmailRegistActivity.class));
			break;
		case R.id.tv_look_around:
			// Only look-around finishes this screen, so back from the main view does not return
			// here; login and sign-up leave it on the stack.
			startActivity(new Intent(this, NewMainViewActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
