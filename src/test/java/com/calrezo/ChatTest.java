/*
 * Robolectric tests for the social screens: the friend list and its letter bar, friend requests,
 * nearby-people search and filter, profiles, chat settings, the translator with its floating
 * button, and the chat SDK's location, photo and portrait callbacks. Each test seeds accounts
 * through users, which registers them, logs them in and links them over the app's own URLs. It
 * then drives real activities with clicks, touches and broadcasts, and checks both the screen and
 * what the server recorded. Several tests tap a row while a reload is in flight, using answered to
 * let the request thread end before its answer is handled. They also check that destroyed screens
 * drop their broadcast receivers.
 */
package com.calrezo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calrezo.activity.PeopleDetailsActivity;
import com.calrezo.activity.PhotoActivity;
import com.calrezo.activity.SOSOLocationActivity;
import com.calrezo.activity.chat.AddFriendsActivity;
import com.calrezo.activity.chat.ChatSettingActivity;
import com.calrezo.activity.chat.ConversationListActivity;
import com.calrezo.activity.chat.FilterActivity;
import com.calrezo.activity.chat.FriendListFragment;
import com.calrezo.activity.chat.NoticeActivity;
import com.calrezo.activity.chat.SelectLanguageActivty;
import com.calrezo.activity.chat.TranslatorActivity;
import com.calrezo.activity.main.ChatActivity;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.constant.URL;
import com.calrezo.model.Friend;
import com.calrezo.service.FloatViewService;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** Friends, requests, people, profiles, chat settings, translator, chat callbacks. */
public class ChatTest extends AppTest {
	/**
	 * Registers the users; the others (odd: Male in Beijing-Dongcheng, even: Female in Shanghai-Huangpu,
	 * the later ones nearer) ask the first to be friends. The first is logged in. Answers the userids.
	 */
	private static String[] users(String... names) throws Exception {
		// ids[i] is the userid the server assigned to names[i] at registration. The phone number
		// is the index appended to 1390000000, so names 0 to 9 get 13900000000 to 13900000009.
		String[] ids = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			register("1390000000" + i, names[i]);
			ids[i] = server.user(names[i]).get("userid");
		}
		// Index 0 is skipped because the first user only receives requests and is logged in last,
		// so each pass of this loop acts as a different other user.
		for (int i = 1; i < names.length; i++) {
			// Longitude is "0." followed by names.length - i, so with three names bob (i=1) logs
			// in at 0.2 and carol (i=2) at 0.1; later users sit nearer the origin.
			String openid = post(URL.USER_LOGIN, "phone", "1390000000" + i, "password", md5x3(PASSWORD), "areacode", "86",
					"longitude", "0." + (names.length - i), "latitude", "0").getJSONObject("data").getString("openid");
			// Odd indexes become Male in Beijing-Dongcheng and even ones Female in
			// Shanghai-Huangpu; the filter test tells people apart by exactly these two values.
			post(URL.PRL_SETTING, "userid", ids[i], "openid", openid, "gender", i % 2 == 1 ? "Male" : "Female",
					"location", i % 2 == 1 ? "Beijing-Dongcheng" : "Shanghai-Huangpu");
			// The request goes from ids[i] to ids[0] and carries "Hi, " plus the sender's name,
			// the text the notice list later shows.
			post(URL.GET_USERINFO_ADD_FRIEND, "userid", ids[i], "openid", openid, "friendid", ids[0], "message",
					"Hi, " + names[i]);
		}
		// Logging in the first user last leaves it as the login user that my posts as.
		logIn("13900000000");
		return ids;
	}

	/** A call as the logged-in user. */
	private static void my(String url, String... more) throws Exception {
		// Because the user is read at call time, my always follows the most recent logIn.
		postAs(MyAppliction.getLoginUser(), url, more);
	}

	/**
	 * The row view is built fresh from the adapter with no convert view, and the position is
	 * passed as both position and id. A row can therefore be clicked even when it isn't laid out,
	 * and the click hits whatever item the adapter holds at that moment.
	 */
	private static void clickRow(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/**
	 * Down time and event time are both the current uptime, and the event is dispatched to v
	 * directly and then recycled, so callers pair DOWN, MOVE and UP calls themselves.
	 */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Clicks the view with this id in the latest popup window and waits for the dialog it opens. */
	private static void inPopup(int id) {
		// The latest dialog is taken before the click so that nextDialog waits for a different
		// one; android.R.id.content exists in any shown dialog, so any new dialog ends the wait.
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
				.performClick();
		nextDialog(before, android.R.id.content);
	}

	/** The texts of the view with this id in the rows the list shows. */
	private static List<String> shown(ListView lv, int id) {
		// Only rows currently laid out as children count, not every adapter item, so the result
		// matches what is on screen and is empty before the first layout.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			out.add(text(lv.getChildAt(i), id));
		}
		return out;
	}

	/** The next dialog after that one showing the view with this id. */
	private static Dialog nextDialog(Dialog before, int id) {
		// before may be null, as for the first location dialog; a new dialog lacking the view with
		// id keeps the wait going.
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Opens the screen on someone (extra key: the userid) and waits for the name. */
	private static <T extends Activity> ActivityController<T> open(Class<T> cls, String key, String id, String name) {
		// Waiting for tv_name to equal name means later reads and clicks act on this person's
		// loaded data, not an empty screen.
		ActivityController<T> c = controller(cls, new Intent().putExtra(key, id));
		waitFor(name + "'s profile", () -> text(c.get(), R.id.tv_name).equals(name));
		return c;
	}

	/**
	 * With both requests accepted, the Chat tab lists bob then carol with row 0 selected, and a
	 * letter-bar tap at C selects carol. The friends are also stored in the local database, and
	 * RongIM resolves both names.
	 */
	@Test
	public void friendsListWithLetterBarAndRongUserInfo() throws Exception {
		String[] ids = users("alice", "bob", "carol");
		my(URL.ACCEPT_FRIEND, "friendid", ids[1]);
		my(URL.ACCEPT_FRIEND, "friendid", ids[2]);
		NewMainViewActivity main = start(NewMainViewActivity.class);
		click(main, R.id.two);
		Activity chat = tab(main, "two");
		ListView lv = (ListView) chat.findViewById(R.id.lv_friend);
		waitFor("friends", () -> shown(lv, R.id.tv_name).equals(asList("bob", "carol")));
		assertEquals(0, lv.getSelectedItemPosition());
		View bar = chat.findViewById(R.id.sidrbar);
		// The y value is 2.5/27 of the bar's height, the middle of the third of 27 equal bands;
		// DOWN and UP at the same point make a tap.
		touch(bar, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 2.5f / 27); // C
		touch(bar, MotionEvent.ACTION_UP, 5, bar.getHeight() * 2.5f / 27);
		// carol sits at position 1, the first row under C, so a selection there shows that the bar
		// jumped to her letter.
		waitFor("carol selected", () -> lv.getSelectedItemPosition() == 1);

		// Two Friend rows means each accepted friend was saved once.
		assertEquals(2, MyAppliction.mFinalDb.findAll(Friend.class).size());
		assertEquals("bob", RongIM.getInstance().getUserInfo(ids[1]).getName());
		assertEquals("carol", RongIM.getInstance().getUserInfo(ids[2]).getName());
	}

	/**
	 * With no friends yet, the screen shows the empty-data toast and survives a letter-bar touch
	 * with no adapter. After a refresh broadcast, taps open profiles even mid-reload, and
	 * destroying the screen survives a late answer and unregisters the receiver.
	 */
	@Test
	public void letterBarBeforeLoadAndTheProviderAnswersTheAskedFriend() throws Exception {
		String[] ids = users("alice", "bob", "carol");
		ActivityController<ChatActivity> c = controller(ChatActivity.class, new Intent());
		ChatActivity chat = c.get();
		waitForToast(chat.getString(R.string.http_data_empty));
		View bar = chat.findViewById(R.id.sidrbar);
		// The touch comes before any adapter exists; the null adapter checked next proves nothing
		// had loaded when the bar handled it.
		touch(bar, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 1.5f / 27);
		ListView lv = (ListView) chat.findViewById(R.id.lv_friend);
		assertNull(lv.getAdapter());

		my(URL.ACCEPT_FRIEND, "friendid", ids[1]);
		my(URL.ACCEPT_FRIEND, "friendid", ids[2]);
		// The friends were accepted on the server only, so this broadcast is what makes the open
		// screen fetch its list again.
		chat.sendBroadcast(new Intent(FriendListFragment.REFRESH_FRIENDLIST));
		waitFor("friends", () -> shown(lv, R.id.tv_name).size() == 2);
		// Row 0 is built from the adapter, so this opens whoever the adapter holds first, here
		// bob.
		clickRow(lv, 0);
		assertEquals(ids[1], waitForStart(chat, PeopleDetailsActivity.class).getStringExtra("friendid"));
		// RongIM resolves ids[2] as carol, not as bob, whose row was just clicked.
		assertEquals("carol", RongIM.getInstance().getUserInfo(ids[2]).getName());

		// bob no longer a friend: a tap on his row while the list reloads opens him, as shown
		my(URL.DELETE_FRIEND, "friendid", ids[1]);
		// A pull of 300 refreshes the list. answered lets the request thread end without handling
		// its answer, so the adapter still holds bob when row 0 is clicked.
		pull(lv, 300);
		answered();
		clickRow(lv, 0);
		assertEquals(ids[1], waitForStart(chat, PeopleDetailsActivity.class).getStringExtra("friendid"));
		// Once that answer is handled, the list drops bob.
		waitFor("carol alone", () -> shown(lv, R.id.tv_name).equals(asList("carol")));
		// the list's answer comes after the screen is closed
		pull(lv, 300);
		answered();
		// The screen is destroyed with the second reload's answer still pending; idling the main
		// looper then delivers that answer after destruction, which must not crash.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).assertNoBroadcastListenersOfActionRegistered(chat,
				FriendListFragment.REFRESH_FRIENDLIST);
	}

	/**
	 * alice sees her own request to erin, which reads Add, and the incoming requests from carol
	 * and bob, which read Accept. Accepting carol's request links only the two of them, and a
	 * swipe-revealed delete removes bob's request.
	 */
	@Test
	public void requestsAcceptAndSwipeToDelete() throws Exception {
		String[] ids = users("alice", "bob", "carol");
		register("13900000009", "erin");
		// The outgoing request to erin is the newest, so it heads the list.
		my(URL.GET_USERINFO_ADD_FRIEND, "friendid", server.user("erin").get("userid"), "message", "Hi erin");
		NoticeActivity notice = start(NoticeActivity.class);
		ListView lv = (ListView) notice.findViewById(R.id.lv_notice);
		waitFor("requests", () -> shown(lv, R.id.tv_name).equals(asList("erin", "carol", "bob")));
		assertEquals(asList("Hi erin", "Hi, carol", "Hi, bob"), shown(lv, R.id.tv_message));
		assertEquals(asList("Add", "Accept", "Accept"), shown(lv, R.id.tv_statu));
		// my own request can't be accepted
		lv.getChildAt(0).findViewById(R.id.ll_statu).performClick();
		// Row 1 is carol, so after the toast alice's only friend on the server is carol.
		lv.getChildAt(1).findViewById(R.id.ll_statu).performClick();
		waitForToast("You are now friends");
		assertEquals(asList(ids[2]), server.friendIds(ids[0]));
		waitFor("carol added", () -> shown(lv, R.id.tv_statu).equals(asList("Add", "Added", "Accept")));

		ViewGroup row = (ViewGroup) lv.getChildAt(2);
		// y is the middle of the row in list coordinates; the drag runs from 10 pixels inside the
		// right edge to x=10, a leftward swipe across the row.
		int y = row.getTop() + row.getHeight() / 2;
		touch(lv, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y);
		touch(lv, MotionEvent.ACTION_MOVE, 10, y);
		touch(lv, MotionEvent.ACTION_UP, 10, y);
		// A positive scrollX means the row slid left to uncover its second child, whose first
		// child is the button clicked next.
		assertTrue(row.getScrollX() > 0);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		// the list reloads after the delete; a tap on bob's row meanwhile opens him, as shown
		answered();
		// The loop stops at the toast or after 100 tasks, so the reload's own answer stays
		// unhandled while the next lines run.
		for (int i = 0; i < 100 && !"The friend request has been deleted".equals(ShadowToast.getTextOfLatestToast()); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // the delete's answer alone, which starts the reload
		}
		// The reload's thread ends with its answer unhandled, so row 2 is still bob when clicked.
		answered();
		clickRow(lv, 2);
		assertEquals(ids[1], waitForStart(notice, PeopleDetailsActivity.class).getStringExtra("friendid"));
		waitForToast("The friend request has been deleted");
		// Once the reload's answer is handled, bob's row is gone.
		waitFor("two requests", () -> shown(lv, R.id.tv_name).equals(asList("erin", "carol")));
		// The server must hold no request from bob to alice either.
		for (Map<String, String> r : server.friendRequests(ids[0])) {
			assertNotEquals(ids[1], r.get("userid"));
		}
	}

	/**
	 * An unreadable answer to Accept shows the network error and leaves no dialog showing;
	 * destroying the notice screen then removes its REFRESH_NOTICE_LIST receiver.
	 */
	@Test
	public void aBadAnswerToAnAcceptShowsAndTheClosedRequestsStopListening() throws Exception {
		users("alice", "bob");
		ActivityController<NoticeActivity> c = controller(NoticeActivity.class, new Intent());
		ListView lv = (ListView) c.get().findViewById(R.id.lv_notice);
		waitFor("bob's request", () -> shown(lv, R.id.tv_name).equals(asList("bob")));
		offline("{}", () -> {
			lv.getChildAt(0).findViewById(R.id.ll_statu).performClick();
			waitForToast(NET_ERROR);
			// The dialog the accept opened must no longer be showing once the error is shown.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
		c.pause().stop().destroy();
		shadowOf(RuntimeEnvironment.getApplication()).assertNoBroadcastListenersOfActionRegistered(c.get(),
				NoticeActivity.REFRESH_NOTICE_LIST);
	}

	@Test
	public void nearbyPeopleSearchAndFilter() throws Exception {
		String[] ids = users("alice", "bob", "carol");
		// The device position is set to the origin, so each distance depends only on the longitude
		// a user logged in with.
		MyAppliction.latitude = 0;
		MyAppliction.longitude = 0;
		AddFriendsActivity add = start(AddFriendsActivity.class);
		ListView lv = (ListView) add.findViewById(R.id.lv_stranger);
		waitFor("people", () -> shown(lv, R.id.tv_name).equals(asList("carol", "bob")));
		// At the equator a degree of longitude is about 111.2 km, so carol at 0.1 is 11.1km and
		// bob at 0.2 is 22.2km, listed nearest first.
		assertEquals(asList("11.1km", "22.2km"), shown(lv, R.id.tv_distance));
		// Both iv_search and tv_search start a search: "bo" matches only bob, "car" only carol,
		// and an empty term brings both back.
		type(add, R.id.et_search, "bo");
		click(add, R.id.iv_search);
		// a tap on carol's row while the search is answered opens carol, as shown
		answered();
		clickRow(lv, 0);
		assertEquals(ids[2], waitForStart(add, PeopleDetailsActivity.class).getStringExtra("friendid"));
		waitFor("bob", () -> shown(lv, R.id.tv_name).equals(asList("bob")));
		type(add, R.id.et_search, "car");
		click(add, R.id.tv_search);
		waitFor("carol", () -> shown(lv, R.id.tv_name).equals(asList("carol")));
		type(add, R.id.et_search, "");
		click(add, R.id.tv_search);
		waitFor("both", () -> shown(lv, R.id.tv_name).size() == 2);

		click(add, R.id.ll_filter);
		Intent toFilter = waitForStart(add, FilterActivity.class);
		// The intent add asked to start builds the real FilterActivity, so the filter sees the
		// same extras.
		FilterActivity filter = start(FilterActivity.class, toFilter);
		click(filter, R.id.ll_collage);
		// Submitting the ll_collage dialog with nothing typed only toasts, so the dialog stays
		// open and is dismissed by hand.
		inDialog(R.id.tv_summit);
		assertEquals("Please enter content.", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();
		click(filter, R.id.ll_gender);
		inDialog(R.id.tv_female);
		assertEquals("Female", text(filter, R.id.tv_gender));
		// a province picked, the dialog closed without a city, then a city of the first province
		click(filter, R.id.ll_location);
		// The first location dialog has no earlier one to differ from, hence null.
		Dialog d = nextDialog(null, R.id.lv_province);
		clickRow((ListView) d.findViewById(R.id.lv_province), 1);
		d.dismiss();
		click(filter, R.id.ll_location);
		// The reopened dialog is the one that differs from d and shows lv_city.
		clickRow((ListView) nextDialog(d, R.id.lv_city).findViewById(R.id.lv_city), 0);
		assertEquals("Beijing,Dongcheng", text(filter, R.id.tv_location));
		click(filter, R.id.tv_done);
		handBack(add, toFilter, filter);
		// Female in Beijing matches nobody: carol is female but in Shanghai-Huangpu, and bob is in
		// Beijing but male.
		waitForToast("No data");
		click(filter, R.id.ll_gender);
		inDialog(R.id.tv_male);
		click(filter, R.id.tv_done);
		handBack(add, toFilter, filter);
		// Male with the same place matches only bob.
		waitFor("bob", () -> shown(lv, R.id.tv_name).equals(asList("bob")));

		offline(null, () -> {
			click(filter, R.id.ll_location);
			waitForToast(NET_ERROR);
		});
		// answers that can't be read: to load more, to a search and for the locations
		offline("{}", () -> {
			// The toast is reset before each step so that each wait sees that step's own error,
			// not the one before.
			ShadowToast.reset();
			pull(lv, -300);
			waitForToast(NET_ERROR);
			ShadowToast.reset();
			click(add, R.id.tv_search);
			waitForToast(NET_ERROR);
			ShadowToast.reset();
			click(filter, R.id.ll_location);
			waitForToast(NET_ERROR);
		});
	}

	/**
	 * A stranger's profile offers Add with a prefilled request, and a friend's offers Message,
	 * which opens a chat. A friend removed after the profile loaded gets no chat, and report and
	 * delete work through the popup.
	 */
	@Test
	public void profileAddMessageReportAndDelete() throws Exception {
		String[] ids = users("alice", "bob", "carol", "dave");
		my(URL.ACCEPT_FRIEND, "friendid", ids[1]);
		// bob and dave become friends while carol stays a stranger, which is why her button reads
		// Add.
		my(URL.ACCEPT_FRIEND, "friendid", ids[3]);
		ActivityController<PeopleDetailsActivity> carol = open(PeopleDetailsActivity.class, "friendid", ids[2], "carol");
		assertEquals("Add", text(carol.get(), R.id.tv_add));
		click(carol.get(), R.id.ll_add);
		EditText message = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content);
		// The request dialog comes prefilled with the sender's name.
		assertEquals("I am alice", message.getText().toString());
		message.setText("Hello carol");
		inDialog(R.id.tv_send);
		waitForToast("The friend request has been sent");
		// The server stores the edited text, not the prefilled one.
		assertEquals("Hello carol", server.friendRequests(ids[2]).get(0).get("message"));
		carol.pause().stop().destroy();

		PeopleDetailsActivity bob = open(PeopleDetailsActivity.class, "friendid", ids[1], "bob").get();
		assertEquals("Message", text(bob, R.id.tv_add));
		assertEquals("Beijing-Dongcheng", text(bob, R.id.tv_location));
		click(bob, R.id.ll_add);
		// The same list object is checked again below, so its contents must change as
		// conversations are opened and removed.
		List<Conversation> chats = RongIM.getInstance().getRongIMClient().getConversationList();
		waitFor("chat with bob", () -> chats.size() == 1 && chats.get(0).getTargetId().equals(ids[1]));

		// dave's profile, opened while friends, then no longer: no chat; then closed
		ActivityController<PeopleDetailsActivity> dave = open(PeopleDetailsActivity.class, "friendid", ids[3], "dave");
		// dave is unfriended on the server only after his profile loaded as a friend, so the
		// Message button must check again before opening a chat.
		my(URL.DELETE_FRIEND, "friendid", ids[3]);
		click(dave.get(), R.id.ll_add);
		waitForToast("You are not friends. Please send a friend request to chat.");
		// Still one conversation: dave's attempt added none.
		assertEquals(1, chats.size());
		dave.pause().stop().destroy();

		// Counting shown dialogs before the popup click proves the report opens exactly one
		// dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(bob, R.id.iv_more);
		inPopup(R.id.tv_report);
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		// ll_voilence picks the reason, which the server stores as "voilence".
		inDialog(R.id.ll_voilence);
		inDialog(R.id.tv_summit);
		waitForToast("The report has been received");
		assertEquals(ids[1], server.reports().get(0).get("reported"));
		assertEquals("voilence", server.reports().get(0).get("msgcontext"));
		click(bob, R.id.iv_more);
		inPopup(R.id.tv_delete);
		// tv_login confirms the delete. The app returns to the main screen, the friendship is gone
		// on the server, the chat with bob is removed and the profile finishes.
		inDialog(R.id.tv_login);
		waitForStart(bob, NewMainViewActivity.class);
		assertEquals(asList(), server.friendIds(ids[0]));
		assertTrue(chats.isEmpty() && bob.isFinishing());

		// a profile whose answer can't be read: the error shows, and add or the photo do nothing
		offline("{}", () -> {
			// started(carol2) stays null after both clicks, so neither click opened another
			// screen.
			PeopleDetailsActivity carol2 = start(PeopleDetailsActivity.class, new Intent().putExtra("friendid", ids[2]));
			waitForToast(NET_ERROR);
			click(carol2, R.id.ll_add);
			click(carol2, R.id.iv_usericon);
			assertNull(started(carol2));
		});
	}

	@Test
	public void chatSettingClearsReportsAndDeletes() throws Exception {
		String[] ids = users("alice", "bob");
		my(URL.ACCEPT_FRIEND, "friendid", ids[1]);
		// A private chat is opened first so that clearing has a conversation to act on and the
		// delete below has one to remove.
		RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), ids[1], "bob");
		ChatSettingActivity s = open(ChatSettingActivity.class, "userId", ids[1], "bob").get();
		assertEquals("Beijing-Dongcheng", text(s, R.id.tv_location));
		click(s, R.id.ll_clear_history);
		inDialog(R.id.tv_right);
		// Exactly bob's id is cleared, and the settings screen closes afterwards.
		assertEquals(asList(ids[1]), RongIM.getInstance().getRongIMClient().getClearedTargetIds());
		assertTrue(s.isFinishing());

		// A fresh settings screen is needed because the first one finished.
		ChatSettingActivity s2 = open(ChatSettingActivity.class, "userId", ids[1], "bob").get();
		click(s2, R.id.ll_report);
		inDialog(R.id.ll_advertising);
		inDialog(R.id.tv_summit);
		waitForToast("The report has been received");
		assertEquals("advertising", server.reports().get(0).get("msgcontext"));
		click(s2, R.id.iv_more);
		inPopup(R.id.tv_delete);
		inDialog(R.id.tv_login);
		waitForStart(s2, NewMainViewActivity.class);
		assertEquals(asList(), server.friendIds(ids[0]));
		assertTrue(RongIM.getInstance().getRongIMClient().getConversationList().isEmpty());
		// A second delete after the friendship is gone still reaches the server and gets the
		// not-friends toast.
		click(s2, R.id.ll_delete);
		inDialog(R.id.tv_login);
		waitForToast("You are not friends");
		offline("{}", () -> {
			start(ChatSettingActivity.class, new Intent().putExtra("userId", ids[1]));
			waitForToast(NET_ERROR);
		});
	}

	@Test
	public void translatorKeepsItsHistoryAndTheFloatingButtonOpensIt() throws Exception {
		ConversationListActivity chats = start(ConversationListActivity.class);
		click(chats, R.id.ll_translator);
		TranslatorActivity tr = next(chats, TranslatorActivity.class);
		// Sending before a target language is chosen only toasts.
		click(tr, R.id.tv_send);
		assertEquals("Enter the language to be translated", ShadowToast.getTextOfLatestToast());
		click(tr, R.id.tv_to);
		// The language picker is built from the intent the translator asked to start, and its pick
		// comes back shown as French.
		Intent toSelect = waitForStart(tr, SelectLanguageActivty.class);
		SelectLanguageActivty select = start(SelectLanguageActivty.class, toSelect);
		click(select, R.id.tv_fra);
		handBack(tr, toSelect, select);
		assertEquals("French", text(tr, R.id.tv_to));
		ListView lv = (ListView) tr.findViewById(R.id.lv_translator);
		type(tr, R.id.et_content, "hello");
		click(tr, R.id.tv_send);
		// Each row reads the target code "fra", a colon and the source text.
		waitFor("hello", () -> shown(lv, R.id.tv_to).equals(asList("fra: hello")));
		type(tr, R.id.et_content, "good day");
		click(tr, R.id.tv_send);
		waitFor("good day", () -> shown(lv, R.id.tv_to).equals(asList("fra: hello", "fra: good day")));
		type(tr, R.id.et_content, "yes, no");
		click(tr, R.id.tv_send);
		waitFor("yes, no", () -> shown(lv, R.id.tv_to).size() == 3);
		tr.finish();
		ListView again = (ListView) start(TranslatorActivity.class).findViewById(R.id.lv_translator);
		waitFor("the history", () -> shown(again, R.id.tv_to).equals(shown(lv, R.id.tv_to)));
		// A reopened translator shows the same three rows, and the source texts come back whole,
		// including the comma in "yes, no".
		assertEquals(asList("hello", "good day", "yes, no"), shown(again, R.id.tv_from));

		FloatViewService service = Robolectric.buildService(FloatViewService.class).create().get();
		View button = null;
		// The floating button lives in a window added through the window manager, so every added
		// view is searched, and the last one holding alert_window_imagebtn is kept.
		ShadowWindowManagerImpl windows = Shadow.extract(service.getApplication().getSystemService(Context.WINDOW_SERVICE));
		for (View v : windows.getViews()) {
			button = v.findViewById(R.id.alert_window_imagebtn) != null ? v.findViewById(R.id.alert_window_imagebtn) : button;
		}
		// DOWN swaps the background to the selected icon. UP two pixels away still counts as a
		// tap, which restores the normal icon and opens the translator.
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(R.drawable.icon_translator_sel, shadowOf(button.getBackground()).getCreatedFromResId());
		touch(button, MotionEvent.ACTION_UP, 12, 12);
		assertEquals(R.drawable.icon_translator_nol, shadowOf(button.getBackground()).getCreatedFromResId());
		waitForStart(service, TranslatorActivity.class);

		// the service answers an error without a translation
		offline("{\"error_code\":\"52003\",\"error_msg\":\"UNAUTHORIZED USER\"}", () -> {
			TranslatorActivity failing = start(TranslatorActivity.class);
			type(failing, R.id.et_content, "hi");
			click(failing, R.id.tv_send);
			waitForToast(NET_ERROR);
		});
	}

	@Test
	public void chatCallbacksOpenLocationPhotoAndSettings() throws Exception {
		String[] ids = users("alice", "bob");
		NewMainViewActivity main = start(NewMainViewActivity.class);
		// got is a one-element array so the anonymous callback can store a result the test then
		// reads.
		String[] got = new String[1];
		RongIM.LocationProvider.LocationCallback callback = new RongIM.LocationProvider.LocationCallback() {
			public void onSuccess(LocationMessage m) {
				// Success records latitude and longitude joined by a comma; failure records the
				// message itself.
				got[0] = m.getLat() + "," + m.getLng();
			}

			public void onFailure(String msg) {
				got[0] = msg;
			}
		};
		// no location on the device
		RongIM.getInstance().getLocationProvider().onStartLocation(main, callback);
		SOSOLocationActivity loc = next(main, SOSOLocationActivity.class);
		waitFor("failure", () -> "No location available".equals(got[0]));
		// The screen shows the same failure text after "Location failed: ".
		assertEquals("Location failed: No location available", text(loc, R.id.tv_location));

		// A last-known GPS fix at 31.25, 121.5 lets the second attempt succeed. tv_send only
		// becomes visible once located, and clicking it hands the point to the callback.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.25);
		here.setLongitude(121.5);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		RongIM.getInstance().getLocationProvider().onStartLocation(main, callback);
		SOSOLocationActivity loc2 = next(main, SOSOLocationActivity.class);
		waitFor("located", () -> loc2.findViewById(R.id.tv_send).getVisibility() == View.VISIBLE);
		click(loc2, R.id.tv_send);
		assertEquals("31.25,121.5", got[0]);

		RongIM.ConversationBehaviorListener chat = RongIM.getConversationBehaviorListener();
		// a picture of one's own: both are local files
		Uri photo = Uri.fromFile(picture("p.png", 40, 30));
		// The image message carries a 20 by 15 thumbnail and a 40 by 30 full picture, so a width
		// of 40 in PhotoActivity shows the full picture is displayed.
		chat.onMessageClick(main, null, Message.obtain(ids[1], Conversation.ConversationType.PRIVATE,
				ImageMessage.obtain(Uri.fromFile(picture("t.png", 20, 15)), photo)));
		PhotoActivity shownPhoto = next(main, PhotoActivity.class);
		ImageView iv = (ImageView) shownPhoto.findViewById(R.id.iv_photo);
		assertEquals(40, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		chat.onMessageClick(main, null, Message.obtain(ids[1], Conversation.ConversationType.PRIVATE,
				LocationMessage.obtain(31.25, 121.5, "The Bund", null)));
		Intent toLocation = waitForStart(main, SOSOLocationActivity.class);
		// The location screen shows the name on one line and "lat, lng" on the next.
		assertEquals("The Bund\n31.25, 121.5", text(start(SOSOLocationActivity.class, toLocation), R.id.tv_location));
		chat.onUserPortraitClick(main, Conversation.ConversationType.PRIVATE, new UserInfo(ids[1], "bob", null));
		// A portrait tap opens chat settings with the tapped user's id as userId.
		assertEquals(ids[1], waitForStart(main, ChatSettingActivity.class).getStringExtra("userId"));
	}
}
