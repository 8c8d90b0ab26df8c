package com.calrezo.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.BaseActivity;
import com.calrezo.activity.ReleaseQuestionActivity;
import com.calrezo.activity.solver.SolverBoardFragment;
import com.calrezo.activity.solver.SolverMineFragment;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.widgets.TagPopupWindow;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求解 (tab one): the question board and the mine page, the tag filter and the ask button
 */
@SuppressLint("HandlerLeak")
public class SolverActivity extends BaseActivity implements View.OnClickListener {

	/** the unread message count: "" until known */
	public static String unReadNum = "";

	/**
	 * Page 0 is the board and page 1 is the mine page; onClick and the tag popup rely on this
	 * order.
	 */
	ViewPager vp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solver);

		findViewById(R.id.tv_board).setOnClickListener(this);
		findViewById(R.id.tv_mine).setOnClickListener(this);
		findViewById(R.id.tv_tags).setOnClickListener(this);
		findViewById(R.id.tv_ask).setOnClickListener(this);

		vp = (ViewPager) findViewById(R.id.vp_solver);
		// FragmentPagerAdapter keeps each page's fragment once it is made, so getItem runs only
		// the first time a page is needed.
		vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Any position other than 0 gives the mine page, so the count below must stay 2.
				return position == 0 ? new SolverBoardFragment() : new SolverMineFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				// the pages may come after the count
				showUnReadNum();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a login the request is not sent, because it reads the login user's openid and
		// userid, and the badge keeps its last value.
		if (MyAppliction.getLoginUser() != null) {
			getUnReadNum();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_board:
			vp.setCurrentItem(0);
			break;
		case R.id.tv_mine:
			vp.setCurrentItem(1);
			break;
		case R.id.tv_tags:
			// from the mine page a picked tag also turns to the board
			new TagPopupWindow(this, vp.getCurrentItem() == 0).showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.tv_ask:
			if (MyAppliction.getLoginUser() == null) {
				MyAppliction.goToLogin(this);
			} else {
				startActivity(new Intent(this, ReleaseQuestionActivity.class));
			}
			break;
		default:
			break;
		}
	}

	/** Shows unReadNum on the mine page's badge, hidden when nothing is unread */
	public static void showUnReadNum() {
		if (SolverMineFragment.tv_un_read_num != null) {
			SolverMineFragment.tv_un_read_num.setText(unReadNum);
			// "" (not known yet) and "0" both hide the badge; any other text, e.g. "3", is shown
			// as it stands.
			SolverMineFragment.tv_un_read_num.setVisibility("".equals(unReadNum) || "0".equals(unReadNum) ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * This runs off the UI thread. unReadNum changes only when the answer has state true; a null
	 * answer, bad JSON or state false leaves the old value.
	 */
	private void getUnReadNum() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
				String result = HttpUtils.httpPost(URL.NUREAD_MSG_NUM, tBasicNameValuePairs);
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getBoolean("state")) {
							// This is written here on the worker and read on the UI thread only
							// after the message below is handled.
							unReadNum = obj.getJSONObject("data").getString("num");
							handler.sendEmptyMessage(HttpUtils.HTTP_SUCCESS);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * The handler is made while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HttpUtils.HTTP_SUCCESS) {
				showUnReadNum();
			}
		}
	};
}
