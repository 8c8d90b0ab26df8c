/*
 * Robolectric tests of how the app routes at launch. On a first open the guide shows three pages,
 * with its start button hidden at first; clicking it after turning to the last page leads to
 * Welcome, and later launches skip the guide. A saved phone with no registered user routes to
 * email login, while a registered and logged-in user reaches the main screen. On the main screen,
 * an action taken while logged out raises a login dialog.
 */
package com.calrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calrezo.activity.EmailLoginActivity;
import com.calrezo.activity.WelcomeActivity;
import com.calrezo.activity.WelcomeGUIActivity;
import com.calrezo.activity.WelcomeIndexActivity;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.appliction.MyAppliction;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Launch and route, the guide, the login prompt. */
public class StartTest extends AppTest {

	@Test
	public void firstOpenShowsTheGuideWhichLeadsToWelcomeOnce() {
		WelcomeIndexActivity index = start(WelcomeIndexActivity.class);
		WelcomeGUIActivity guide = next(index, WelcomeGUIActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, guide.findViewById(R.id.tv_start).getVisibility());
		// Index 2 is the last of the three pages checked above, and the start button is clicked
		// only after turning there.
		pager.setCurrentItem(2);
		click(guide, R.id.tv_start);
		waitForStart(guide, WelcomeActivity.class);

		// the guide is not shown again: no saved login leads to Welcome
		index = start(WelcomeIndexActivity.class);
		waitForStart(index, WelcomeActivity.class);
	}

	@Test
	public void aSavedLoginGoesToTheMainScreenAndAStaleOneToEmailLogin() throws Exception {
		// Setting isFirstOpen to false keeps the guide from showing, so routing depends only on
		// the saved phone.
		prefs("UserInfo").edit().putBoolean("isFirstOpen", false).putString("phone", "13800000001").commit();
		// saved login details without a stored user: log in by email
		waitForStart(start(WelcomeIndexActivity.class), EmailLoginActivity.class);

		// This registers and logs in with the same number saved in the prefs above, so the next
		// launch finds a user for it.
		registerAndLogIn("13800000001", "alice");
		waitForStart(start(WelcomeIndexActivity.class), NewMainViewActivity.class);
		assertTrue(MyAppliction.isLogin);
	}

	@Test
	public void aLoggedOutActionAsksToLogInAndLoginOpensWelcome() {
		NewMainViewActivity main = start(NewMainViewActivity.class);
		// No login happens in this test, which is why this click raises the dialog checked below.
		click(main, R.id.two);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.tv_login).performClick();
		waitForStart(main, WelcomeActivity.class);
		// Clicking login both opens Welcome and dismisses the dialog.
		assertFalse(dialog.isShowing());
	}
}
