/*
 * Robolectric tests for the question board and the screens around it: tab switching on the main
 * screen, paging and tag filtering of the board, posting a question with tag, place and photos,
 * the My Questions, My Answers and My Favorites lists, and parsing of question rows. Data is
 * seeded through the app's URLs with ask, reply and postAs. The screens are then driven and their
 * lists read with shown, which waits for an exact item count. pullMidRequest and details set up
 * lists that wait on a request or sit behind a details screen, and several tests check that an
 * unreadable answer ends in the network error toast.
 */
package com.calrezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calrezo.activity.MyAnswersActivity;
import com.calrezo.activity.MyFavoritesActivity;
import com.calrezo.activity.MyQuestionActivity;
import com.calrezo.activity.ReleaseQuestionActivity;
import com.calrezo.activity.SolverDetailsActivity;
import com.calrezo.activity.SolverDetailsReplieActivity;
import com.calrezo.activity.chat.ChatSettingActivity;
import com.calrezo.activity.main.ChatActivity;
import com.calrezo.activity.main.MeActivity;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.activity.main.SolverActivity;
import com.calrezo.activity.main.ThreeView;
import com.calrezo.constant.URL;
import com.calrezo.model.Question;
import com.calrezo.model.User;
import com.calrezo.ui.takephoto.SelectPhotosForReleaseActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main screen, question board, ask a question, my questions, answers and favourites. */
public class SolverTest extends AppTest {

	/**
	 * Posts as u with location General and returns the questid the server assigns; tagid is passed
	 * through as given.
	 */
	private static String ask(User u, String content, String tagid) throws Exception {
		return postAs(u, URL.ADD_QUESTION, "content", content, "tagid", tagid, "location", "General").getJSONObject("data")
				.getString("questid");
	}

	private static ListView board(NewMainViewActivity main) {
		// The board is the lv_solver list inside the main screen's first tab.
		return (ListView) tab(main, "one").findViewById(R.id.lv_solver);
	}

	/** The contents of the questions the list shows, once it shows n. */
	private static List<String> shown(ListView lv, int n) {
		// Waiting on getCount lets callers read right after starting a request; contents come from
		// the adapter's Question items, so rows off screen count too.
		waitFor(n + " questions", () -> lv.getCount() == n);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			out.add(((Question) lv.getItemAtPosition(i)).getContent());
		}
		return out;
	}

	/**
	 * Pulls, then waits (handling nothing) for the request thread the pull started to end: until its
	 * answer is handled, the list and its adapter still agree, as ListView requires.
	 */
	private static void pullMidRequest(ListView lv, int dy) throws InterruptedException {
		pull(lv, dy);
		answered();
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
	}

	/** Picks a tag in the popup of the board's Tags button. */
	private static void pickTag(NewMainViewActivity main, int tag) {
		// The Tags button on tab one opens a popup, and the tag view is found and clicked in the
		// latest popup window.
		click(tab(main, "one"), R.id.tv_tags);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(tag).performClick();
	}

	/**
	 * Counts down from "from" to "to" inclusive: numbered(12, 3) is q12 to q3, ten items, and a
	 * "from" below "to" gives an empty list.
	 */
	private static List<String> numbered(int from, int to) {
		List<String> out = new ArrayList<String>();
		for (int i = from; i >= to; i--) {
			out.add("q" + i);
		}
		return out;
	}

	@Test
	public void tabsShowTheirScreensAskLoggedOutUsersToLogInAndBackReturnsToTheBoard() throws Exception {
		NewMainViewActivity main = start(NewMainViewActivity.class);
		// Logged out, each of tabs two to four only shows a dialog, which is dismissed before the
		// next click, and none of those tabs is created.
		for (int id : new int[] { R.id.two, R.id.three, R.id.four }) {
			click(main, id);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.dismiss();
		}
		assertNull(tab(main, "two"));
		assertNull(tab(main, "three"));
		assertNull(tab(main, "four"));

		registerAndLogIn("13800000001", "alice");
		// A controller is kept so that the screen can be paused, stopped and destroyed by hand
		// later.
		ActivityController<NewMainViewActivity> mc = controller(NewMainViewActivity.class, new Intent());
		main = mc.get();
		ViewGroup body = (ViewGroup) main.findViewById(R.id.body);
		assertTrue(tab(main, "one") instanceof SolverActivity);
		Class<?>[] screens = { ChatActivity.class, ThreeView.class, MeActivity.class };
		String[] ids = { "two", "three", "four" };
		int[] buttons = { R.id.two, R.id.three, R.id.four };
		for (int i = 0; i < 3; i++) {
			click(main, buttons[i]);
			assertTrue(screens[i].isInstance(tab(main, ids[i])));
			// The tab's decor view as the body's first child shows that this tab is the one
			// displayed.
			assertSame(tab(main, ids[i]).getWindow().getDecorView(), body.getChildAt(0));
			// another key (volume) leaves the tab shown
			main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			assertSame(tab(main, ids[i]).getWindow().getDecorView(), body.getChildAt(0));
			// Back on any other tab returns to tab one instead of leaving.
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertSame(tab(main, "one").getWindow().getDecorView(), body.getChildAt(0));
		}

		// the change.page broadcast (a tag picked on the mine page) shows the board
		ViewPager vp = (ViewPager) tab(main, "one").findViewById(R.id.vp_solver);
		// The board's pager is set to page 1 and the main screen to tab four, so the broadcast has
		// to move both back.
		vp.setCurrentItem(1);
		click(main, R.id.four);
		main.sendBroadcast(new Intent(NewMainViewActivity.CHANGE_PAGE));
		waitFor("the board", () -> vp.getCurrentItem() == 0);
		assertSame(tab(main, "one").getWindow().getDecorView(), body.getChildAt(0));

		// a double back leaves; reopened, chat connects again and its listeners start from the new screen
		assertTrue(RongIM.getInstance().isConnected());
		// Two backs in a row on tab one finish the screen and disconnect RongIM.
		for (int i = 0; i < 2; i++) {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		assertTrue(main.isFinishing());
		assertFalse(RongIM.getInstance().isConnected());
		// the board's answer comes after the screen is closed
		pull(board(main), 300);
		answered();
		mc.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		main = start(NewMainViewActivity.class);
		// The new screen connects again, and the portrait click is answered by the listener it
		// set.
		assertTrue(RongIM.getInstance().isConnected());
		RongIM.getConversationBehaviorListener().onUserPortraitClick(main, Conversation.ConversationType.PRIVATE,
				new UserInfo("7", "bob", null));
		waitForStart(main, ChatSettingActivity.class);
		// the closed board's receiver is gone: a tag picked now reloads the new board alone
		pickTag(main, R.id.shopping);
		// Only the new board reloads for the tag, giving the empty-data toast.
		waitForToast(main.getString(R.string.http_data_empty));
		// The wait ends when the main looper is idle and no thread has a frame from a
		// com.calrezo.activity class, so no request from either board is still running.
		waitFor("every answer handled", () -> shadowOf(Looper.getMainLooper()).isIdle() && Thread.getAllStackTraces()
				.values().stream().noneMatch(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith("com.calrezo.activity"))));
	}

	@Test
	public void theBoardListsNewestFirstRefreshesAndPagesBySmallestQuestidKeepingTheTag() throws Exception {
		User alice = registerAndLogIn("13800000001", "alice");
		// q1 is the only question with tagid 0, and q2 to q12 use tagid 1, so the tag filters
		// below split them 1 to 11.
		for (int i = 1; i <= 12; i++) {
			ask(alice, "q" + i, i == 1 ? "0" : "1");
		}
		NewMainViewActivity main = start(NewMainViewActivity.class);
		ListView lv = board(main);
		// A page holds ten questions, newest first: q12 to q3.
		assertEquals(numbered(12, 3), shown(lv, 10));
		// Pulling up (-300) loads the page after the smallest questid shown, adding q2 and q1.
		pullMidRequest(lv, -300);
		assertEquals(numbered(12, 1), shown(lv, 12));
		pull(lv, -300);
		// A further load more finds nothing left and toasts no more data.
		waitForToast(main.getString(R.string.http_no_more_data));

		ask(alice, "q13", "1");
		// A refresh (300) replaces the list with the newest page, now q13 to q4.
		pullMidRequest(lv, 300);
		assertEquals(numbered(13, 4), shown(lv, 10));

		// the tag filter; load more stays on the tag
		pickTag(main, R.id.culture);
		// Culture is tagid 0, so only q1 shows.
		assertEquals(numbered(1, 1), shown(lv, 1));
		pickTag(main, R.id.language);
		assertEquals(numbered(13, 4), shown(lv, 10));
		pull(lv, -300);
		// Language is tagid 1: loading more adds q3 and q2 but not q1, so paging keeps the tag.
		assertEquals(numbered(13, 2), shown(lv, 12));
		// a tag with no questions empties the list
		pickTag(main, R.id.shopping);
		waitForToast(main.getString(R.string.http_data_empty));
		// shown with 0 waits until the list is empty.
		shown(lv, 0);
	}

	@Test
	public void askingPostsTextTagLocationAndPhotosAndTheQuestionShowsOnTheBoard() throws Exception {
		User alice = registerAndLogIn("13800000001", "alice");
		// The place is changed on the server and the user logged in again, so the new place comes
		// with the login.
		postAs(alice, URL.PRL_SETTING, "location", "Beijing-Haidian");
		logIn("13800000001");
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			paths.add(picture(i + ".png", 20, 10).getPath());
		}
		// the device's pictures, as MediaStore answers them
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] columns, String s, String[] a, String order) {
				MatrixCursor c = new MatrixCursor(columns);
				for (String p : paths) {
					c.addRow(new Object[] { p, p, "Camera" });
				}
				return c;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues v) {
				return null;
			}

			public int delete(Uri uri, String s, String[] a) {
				return 0;
			}

			public int update(Uri uri, ContentValues v, String s, String[] a) {
				return 0;
			}
		});

		NewMainViewActivity main = start(NewMainViewActivity.class);
		click(tab(main, "one"), R.id.tv_ask);
		ActivityController<ReleaseQuestionActivity> c = controller(ReleaseQuestionActivity.class,
				waitForStart(main, ReleaseQuestionActivity.class));
		ReleaseQuestionActivity ask = c.get();
		// The place defaults to the user's location.
		assertEquals("Beijing-Haidian", text(ask, R.id.tv_location));
		click(ask, R.id.tv_post);
		waitForToast("Please fill out the problem.");

		// the tag button opens the tag panel and closes it again
		View tags = ask.findViewById(R.id.new_ll_tags);
		click(ask, R.id.iv_tag);
		assertEquals(View.VISIBLE, tags.getVisibility());
		// tv_language, picked while the panel is open, sets tagid 1, which is checked after
		// posting.
		click(ask, R.id.tv_language);
		click(ask, R.id.iv_tag);
		assertEquals(View.GONE, tags.getVisibility());

		click(ask, R.id.iv_select_photo);
		AdapterView<?> grid = (AdapterView<?>) ask.findViewById(R.id.noScrollgridview);
		// Item 0 of the grid opens the photo picker.
		grid.performItemClick(null, 0, 0);
		SelectPhotosForReleaseActivity pick = next(ask, SelectPhotosForReleaseActivity.class);
		AdapterView<?> photos = (AdapterView<?>) pick.findViewById(R.id.gv_photos);
		photos.performItemClick(null, 0, 0);
		photos.performItemClick(null, 1, 1);
		click(pick, R.id.tv_done);
		c.pause().resume();
		// After a pause and resume, the grid counts three cells for the two picked photos.
		assertEquals(3, grid.getAdapter().getCount());
		type(ask, R.id.et_content, "Where can I buy a SIM card?");
		click(ask, R.id.tv_post);
		waitForToast("The question has been released");
		assertTrue(ask.isFinishing());
		Map<String, String> q = server.questions().get(0);
		assertEquals("Where can I buy a SIM card?", q.get("content"));
		assertEquals("1", q.get("tagid"));
		assertEquals("Beijing-Haidian", q.get("location"));
		// The server stores uploaded photo paths joined by spaces; each is fetched under HTTP_HEAD
		// and must match the picked file byte for byte.
		String[] pics = q.get("pics").split(" ");
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(Files.readAllBytes(new File(paths.get(i)).toPath()),
					new java.net.URL(URL.HTTP_HEAD + pics[i]).openStream().readAllBytes());
		}
		// Exactly one question means the post went out once.
		assertEquals(1, server.questions().size());

		// General instead of the user's place
		ask = start(ReleaseQuestionActivity.class);
		type(ask, R.id.et_content, "Any good museum?");
		// Culture sets tagid 0, and General replaces the user's place.
		click(ask, R.id.tv_culture);
		click(ask, R.id.tv_general);
		click(ask, R.id.tv_post);
		waitFor("the second question", () -> server.questions().size() == 2);
		// Index 0 holds the newest question, this second one.
		assertEquals("General", server.questions().get(0).get("location"));
		assertEquals("0", server.questions().get(0).get("tagid"));
		assertEquals(Arrays.asList("Any good museum?", "Where can I buy a SIM card?"), shown(board(main), 2));

		// a location list that is no JSON: the error shows
		offline("{}", () -> {
			click(start(ReleaseQuestionActivity.class), R.id.tv_location);
			waitForToast(NET_ERROR);
		});
	}

	@Test
	public void mineListsMyQuestionsMyAnswersAndMyFavourites() throws Exception {
		register("13800000001", "alice");
		NewMainViewActivity main = start(NewMainViewActivity.class);
		click(tab(main, "one"), R.id.ll_myquestion);
		// Logged out, the My Questions row shows a dialog and starts nothing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(started(main));

		User bob = registerAndLogIn("13800000002", "bob");
		String b1 = ask(bob, "bob 1", "0");
		String b2 = ask(bob, "bob 2", "0");
		User alice = logIn("13800000001");
		ask(alice, "alice 1", "0");
		ask(alice, "alice 2", "0");
		// alice answers b1 and favourites b2, so her three lists hold her own two questions, b1
		// and b2.
		reply(alice, b1, "", "Yes");
		postAs(alice, URL.FAVORITE_QUESTION, "questid", b2);

		main = start(NewMainViewActivity.class);
		Activity solver = tab(main, "one");
		click(solver, R.id.tv_mine);
		Class<?>[] screens = { MyQuestionActivity.class, MyAnswersActivity.class, MyFavoritesActivity.class };
		int[] rows = { R.id.ll_myquestion, R.id.ll_myanswers, R.id.ll_myfavorites };
		String[][] lists = { { "alice 2", "alice 1" }, { "bob 1" }, { "bob 2" } };
		ListView[] lvs = new ListView[3];
		for (int i = 0; i < 3; i++) {
			click(solver, rows[i]);
			// Each row's screen is the next one started, and its list is read once it holds the
			// expected count.
			Activity mine = next(main, screens[i].asSubclass(Activity.class));
			lvs[i] = (ListView) mine.findViewById(R.id.lv_solver);
			assertEquals(Arrays.asList(lists[i]), shown(lvs[i], lists[i].length));
		}
		// one more of each: a pull shows it
		String b3 = ask(bob, "bob 3", "0");
		ask(alice, "alice 3", "0");
		reply(alice, b3, "", "Yes");
		postAs(alice, URL.FAVORITE_QUESTION, "questid", b3);
		for (int i = 0; i < 3; i++) {
			pullMidRequest(lvs[i], 300);
			shown(lvs[i], lists[i].length + 1);
		}
		// six answers: the first page shows five, a pull up loads the sixth
		for (int i = 4; i <= 7; i++) {
			reply(alice, ask(bob, "bob " + i, "0"), "", "Yes");
		}
		// A refresh shows only the first page of five; loading more adds the sixth.
		pull(lvs[1], 300);
		shown(lvs[1], 5);
		pullMidRequest(lvs[1], -300);
		shown(lvs[1], 6);
	}

	/** Opens row 0 of the list's details while the list waits behind it. */
	private static ActivityController<SolverDetailsActivity> details(ActivityController<? extends Activity> list,
			ListView lv) {
		// Row 0 is clicked with no row view; the details controller is built from the started
		// intent, and the list is paused as when a screen covers it.
		lv.performItemClick(null, 0, 0);
		ActivityController<SolverDetailsActivity> d = controller(SolverDetailsActivity.class,
				waitForStart(list.get(), SolverDetailsActivity.class));
		list.pause();
		return d;
	}

	@Test
	public void myListsFollowWhatTheDetailsChangeAndShowNoRowWhenEmptied() throws Exception {
		User bob = registerAndLogIn("13800000002", "bob");
		String b1 = ask(bob, "bob 1", "0");
		String b2 = ask(bob, "bob 2", "0");
		User alice = registerAndLogIn("13800000001", "alice");
		ask(alice, "alice 1", "0");
		// alice now holds one answer, on b1, one favourite, b2, and her own question.
		reply(alice, b1, "", "Yes");
		postAs(alice, URL.FAVORITE_QUESTION, "questid", b2);

		// an answer given in the details: My Answers shows the new count
		ActivityController<MyAnswersActivity> answers = controller(MyAnswersActivity.class, new Intent());
		ListView lv = (ListView) answers.get().findViewById(R.id.lv_solver);
		shown(lv, 1);
		ActivityController<SolverDetailsActivity> dc = details(answers, lv);
		// tv_answer in the answers list opens the reply screen, which finishes once the answer is
		// sent.
		click(dc.get().findViewById(R.id.lv_answers), R.id.tv_answer);
		SolverDetailsReplieActivity r = next(dc.get(), SolverDetailsReplieActivity.class);
		type(r, R.id.et_content, "Or at the airport");
		click(r, R.id.tv_send);
		waitFor("the answer", r::isFinishing);
		// The details are paused and resumed, then My Answers resumed, after which its row must
		// show answer count 2.
		dc.pause().resume();
		answers.resume();
		waitFor("2 answers", () -> "2".equals(((Question) lv.getItemAtPosition(0)).getAnswernum()));
		// its question deleted, a pull leaves no row
		postAs(bob, URL.DELETE_QUESTION, "questid", b1);
		// With b1 deleted, a refresh returns no answered questions for alice.
		pullMidRequest(lv, 300);
		shown(lv, 0);

		// unfavourited in the details: gone from My Favorites on return
		ActivityController<MyFavoritesActivity> favorites = controller(MyFavoritesActivity.class, new Intent());
		ListView fl = (ListView) favorites.get().findViewById(R.id.lv_solver);
		shown(fl, 1);
		SolverDetailsActivity d = details(favorites, fl).get();
		click(d, R.id.tv_favorite);
		// The text going back to Favorite shows the unfavourite was accepted; resuming the list
		// then drops b2.
		waitFor("unfavourite", () -> "Favorite".equals(text(d, R.id.tv_favorite)));
		favorites.resume();
		shown(fl, 0);

		// deleted in the details: gone from My Questions
		ActivityController<MyQuestionActivity> questions = controller(MyQuestionActivity.class, new Intent());
		ListView ql = (ListView) questions.get().findViewById(R.id.lv_solver);
		shown(ql, 1);
		SolverDetailsActivity qd = details(questions, ql).get();
		click(qd, R.id.tv_delete);
		// The details close after the delete, and resuming My Questions empties it.
		waitFor("the delete", qd::isFinishing);
		questions.resume();
		shown(ql, 0);
	}

	@Test
	public void questionParseDataReadsTheServersRowsAndRejectsABadRowWhole() throws Exception {
		User bob = registerAndLogIn("13800000002", "bob");
		User alice = registerAndLogIn("13800000001", "alice");
		ask(alice, "first", "0");
		String q = ask(alice, "second", "4");
		String a = reply(bob, q, "", "Ask a pharmacist");
		postAs(alice, URL.ACCEPT_REPLY, "questid", q, "replyid", a);
		// The raw list for currentid 0, step 10 and tagid -1 returns both of alice's questions,
		// newest first.
		JSONArray rows = post(URL.QUEST_LIST, "currentid", "0", "step", "10", "tagid", "-1").getJSONObject("data")
				.getJSONArray("questions");
		List<Question> list = Question.parseData(rows);
		Question p = list.get(0);
		assertEquals("second", p.getContent());
		assertEquals("4", p.getTagid());
		assertEquals("alice", p.getUser().getUsername());
		// The accepted reply sets status "1" and its text as best reply, and answers lists that
		// reply's id.
		assertEquals("1", p.getStatus());
		assertEquals("Ask a pharmacist", p.getBestReply());
		assertEquals(Arrays.asList(a), p.getAnswers());
		// createtime must be a four-digit year, then month, day, hours and minutes in two digits
		// each.
		assertTrue(p.getCreatetime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("first", list.get(1).getContent());

		// one row the parser rejects: the lists then show the error instead of crashing
		rows.getJSONObject(1).put("createtime", "yesterday");
		assertNull(Question.parseData(rows));
		// bad wraps the rejected rows in an otherwise well-formed answer with state true, so only
		// the row parsing fails.
		String bad = new JSONObject().put("state", true).put("msg", "").put("data", new JSONObject().put("questions", rows))
				.toString();
		// and an answer that is no JSON: the same error, not a spinner left on
		for (String answer : Arrays.asList(bad, "{}")) {
			// Each of the four list screens, started under each bad answer, must end in the
			// network error toast; the reset before each start keeps the waits apart.
			offline(answer, () -> {
				for (Class<? extends Activity> screen : Arrays.asList(MyQuestionActivity.class, MyAnswersActivity.class,
						MyFavoritesActivity.class, SolverActivity.class)) {
					ShadowToast.reset();
					start(screen);
					waitForToast(NET_ERROR);
				}
			});
		}
	}
}
