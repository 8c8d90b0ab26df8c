/*
 * Shows the installed version name, read from the package manager for this package, under a back
 * button that closes the screen.
 */
package com.calrezo.activity;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrezo.R;

/**
 * About: the app's name and version.
 */
public class AboutActivity extends BaseActivityV2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.tv_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// If the package lookup throws, the trace is printed and the version view keeps whatever
		// text the layout gives it.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tv_version)).setText("Version " + version);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
