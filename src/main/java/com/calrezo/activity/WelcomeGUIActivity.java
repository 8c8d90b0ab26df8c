package com.calrezo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calrezo.R;
import com.calrezo.fragment.GuiFramentOne;
import com.calrezo.fragment.GuiFramentThree;
import com.calrezo.fragment.GuiFramentTwo;

/**
 * The guide of the first start: three pages; "Start" on the last one marks the guide as seen
 * (isFirstOpen=false in prefs "UserInfo") and opens WelcomeActivity.
 */
public class WelcomeGUIActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_gui);
		// The pages are built once and kept in this array, so getItem always hands back the same
		// instance for a given position.
		final Fragment[] pages = { new GuiFramentOne(), new GuiFramentTwo(), new GuiFramentThree() };
		final View tv_start = findViewById(R.id.tv_start);
		ViewPager vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		vp_guide.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		vp_guide.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Start shows only on the last page, index 2 of three; this fires only on a page
				// change, so the first page keeps the layout's own visibility.
				tv_start.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		tv_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the flag is stored before this screen finishes
				// and the guide is not shown again.
				getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putBoolean("isFirstOpen", false).commit();
				startActivity(new Intent(WelcomeGUIActivity.this, WelcomeActivity.class));
				finish();
			}
		});
	}
}
