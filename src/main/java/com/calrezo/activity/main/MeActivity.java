package com.calrezo.activity.main;

import android.os.Bundle;

import com.calrezo.R;
import com.calrezo.activity.BaseActivity;

/**
 * 我 (tab four): shows MeFragment, the profile with edit, details, settings, invite share and logout
 */
public class MeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_tab);
	}
}
