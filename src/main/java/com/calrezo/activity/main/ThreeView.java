package com.calrezo.activity.main;

import android.os.Bundle;
import android.view.View;

import com.calrezo.R;
import com.calrezo.activity.chat.AddFriendsActivity;

/**
 * 发现 (tab three, Explore): the nearby people list of AddFriendsActivity with its filter
 */
public class ThreeView extends AddFriendsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a tab has no back: finishing it would close the main screen
		findViewById(R.id.iv_goback).setVisibility(View.GONE);
		// Both back controls of the inherited layout are hidden, the icon and its text.
		findViewById(R.id.tv_goback).setVisibility(View.GONE);
	}
}
