/*
 * Drives the question-details flow end to end and checks each screen against what the server holds
 * afterwards. ask posts a question with one picture through the multipart upload, reply adds
 * answers and replies, and each test then starts screens with intents and reads their list
 * adapters and views. The checked server state includes favourites, the best answer, messages and
 * read status. Steps inside a test depend on their order, because later steps read rows and
 * messages that earlier ones created. Each test registers its acting user last, so that user is
 * the one logged in when the first screen starts.
 */
package com.calrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calrezo.activity.SolverDetailsActivity;
import com.calrezo.activity.SolverDetailsReplieActivity;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.activity.main.SolverActivity;
import com.calrezo.activity.solver.MyMessageActivity;
import com.calrezo.activity.solver.SolverBoardFragment;
import com.calrezo.activity.solver.SolverMineFragment;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.constant.URL;
import com.calrezo.model.User;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.widgets.ImageDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Question details, answer or reply, my messages and the unread badge. */
public class DetailsTest extends AppTest {

	/** A question with one picture, uploaded as ReleaseQuestionActivity does. */
	private static String ask(User u, String content) throws Exception {
		// A 20 by 10 picture whose path is the only entry in the upload list, so the question
		// carries one picture and iv_image2 is expected to stay GONE.
		String pic = picture("q.png", 20, 10).getPath();
		// Keys and values are parallel lists: entry i of keys names entry i of values, so the
		// array below must keep this order. The test later expects tagid 1 to show as Language.
		ArrayList<String> keys = new ArrayList<String>(Arrays.asList("userid", "openid", "content", "tagid"));
		ArrayList<StringBody> values = new ArrayList<StringBody>();
		for (String v : new String[] { u.getUserid(), u.getOpenid(), content, "1" }) {
			values.add(new StringBody(v));
		}
		// The upload answer is parsed as JSON and data.questid is read from it; an answer without
		// those keys throws, which fails the test before any screen opens.
		return new JSONObject(HttpUtils.uploadDataAndFile(new ArrayList<String>(Arrays.asList(pic)), URL.ADD_QUESTION,
				keys, values)).getJSONObject("data").getString("questid");
	}

	private static Intent question(String questid) {
		// Carries only questid; the I-know test chains its extra keys onto this same intent.
		return new Intent().putExtra("questid", questid);
	}

	/** Answer row i of the details list (after the question head). */
	private static View answer(Activity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.lv_answers);
		// Adapter position 0 is the question head, so answer i sits at i + 1 (answer(d, 0) asks
		// for position 1). Each call builds a new view with no recycled one, so a row fetched
		// before a change still shows the old state, and the test fetches again after each update.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private static int count(Activity a, int listId) {
		// On lv_answers the count includes the head row, so a question with two answers is awaited
		// as 3.
		return ((ListView) a.findViewById(listId)).getAdapter().getCount();
	}

	@Test
	public void theAskerSeesAnswersAndRepliesFavouritesUpvotesAcceptsAndDeletes() throws Exception {
		// bob's and carol's replies have an empty parent id and become answers; alice's reply
		// names bob's reply id, so it nests under his answer and the header still reads 2 Answers.
		User bob = registerAndLogIn("13800000002", "bob");
		User carol = registerAndLogIn("13800000003", "carol");
		User alice = registerAndLogIn("13800000001", "alice");
		String q = ask(alice, "Where to buy a SIM card?");
		String bobs = reply(bob, q, "", "At the airport");
		reply(carol, q, "", "Any kiosk");
		reply(alice, q, bobs, "Thanks bob");

		SolverDetailsActivity d = start(SolverDetailsActivity.class, question(q));
		// Three rows: the head plus two answers. alice's reply gets no row of its own and shows
		// inside bob's row as alice: Thanks bob.
		waitFor("answers", () -> count(d, R.id.lv_answers) == 3);
		assertEquals("Where to buy a SIM card?", text(d, R.id.tv_content));
		assertEquals("Language", text(d, R.id.tv_tag));
		assertEquals("2 Answers", text(d, R.id.tv_answernum));
		assertEquals(View.GONE, d.findViewById(R.id.iv_image2).getVisibility());
		click(d, R.id.iv_image1);
		// The viewer receives HTTP_HEAD plus the stored pics path; get(0) is this question because
		// it is the only one on the server.
		assertEquals(URL.HTTP_HEAD + server.questions().get(0).get("pics"),
				waitForStart(d, ImageDetailActivity.class).getStringExtra("url"));
		View row = answer(d, 0);
		assertEquals("bob", text(row, R.id.tv_name));
		assertEquals("alice: Thanks bob", text(row, R.id.tv_replies));
		assertEquals("Any kiosk", text(answer(d, 1), R.id.tv_content));
		// Delete and accept are visible because the logged-in alice asked the question.
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_delete).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_accept).getVisibility());

		click(d, R.id.tv_favorite);
		// The button text flips between Favorite and Unfavorite, and each wait is followed by a
		// check that the server flag changed the same way.
		waitFor("favourite", () -> "Unfavorite".equals(text(d, R.id.tv_favorite)));
		assertTrue(server.isFavorite(alice.getUserid(), q));
		click(d, R.id.tv_favorite);
		waitFor("unfavourite", () -> "Favorite".equals(text(d, R.id.tv_favorite)));
		assertFalse(server.isFavorite(alice.getUserid(), q));

		// Upvoting bob's answer stores a type 4 message for bob, and the count shown is read from
		// a freshly built row. A second upvote on the same answer is refused with a toast.
		click(row, R.id.tv_upvote);
		waitFor("upvote count", () -> "1".equals(text(answer(d, 0), R.id.tv_upvotenum)));
		assertEquals("4", server.messages(bob.getUserid()).get(0).get("type"));
		click(answer(d, 0), R.id.tv_upvote);
		waitForToast("You have already liked it");

		click(answer(d, 0), R.id.tv_accept);
		// Accepting marks only that row as best, hides accept on the other rows, and stores status
		// 1 with bob's reply id as bestreplyid.
		waitFor("best mark", () -> answer(d, 0).findViewById(R.id.tv_best).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, answer(d, 1).findViewById(R.id.tv_best).getVisibility());
		assertEquals(View.GONE, answer(d, 1).findViewById(R.id.tv_accept).getVisibility());
		Map<String, String> stored = server.questions().get(0);
		assertEquals("1", stored.get("status"));
		assertEquals(bobs, stored.get("bestreplyid"));
		// a solved question takes no more answers
		click(d.findViewById(R.id.lv_answers), R.id.tv_answer);
		waitForToast("The problem has been the best answer");
		// A null result from started shows that the refusal opened no answer screen.
		assertEquals(null, started(d));

		click(d, R.id.tv_delete);
		waitFor("close", d::isFinishing);
		assertTrue(server.questions().isEmpty());
		// Deleting finishes the screen and empties the server. The last broadcast sent must be
		// REFRESH_LIST, so that refresh has to come after any other broadcast in this test.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(SolverBoardFragment.REFRESH_LIST, sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void iKnowOpensTheAnswerScreenAndAnswerAndReplyReachTheirAddressees() throws Exception {
		User alice = registerAndLogIn("13800000001", "alice");
		String q = ask(alice, "Best noodles nearby?");
		// bob is logged in after alice asks, so the details screen opens for someone who is not
		// the asker and shows neither delete nor accept.
		User bob = registerAndLogIn("13800000002", "bob");

		// as SolverListAdapter's "I know" starts it
		ActivityController<SolverDetailsActivity> dc = controller(SolverDetailsActivity.class, question(q)
				.putExtra("toid", "").putExtra("replytype", "0").putExtra("isReply", true));
		// dc.get() gives the built activity; with isReply set, the screen starts
		// SolverDetailsReplieActivity on its own, and that intent is captured while the question
		// is still loading.
		SolverDetailsActivity d = dc.get();
		Intent toAnswer = waitForStart(d, SolverDetailsReplieActivity.class);
		waitFor("question", () -> "Best noodles nearby?".equals(text(d, R.id.tv_content)));
		assertEquals(View.GONE, d.findViewById(R.id.tv_delete).getVisibility());

		// The answer screen is started with the very intent the details screen sent, so it gets
		// the same extras.
		SolverDetailsReplieActivity r = start(SolverDetailsReplieActivity.class, toAnswer);
		// An empty send is refused with a toast, and the screen stays open.
		click(r, R.id.tv_send);
		waitForToast("Answer can not be empty.");
		assertFalse(r.isFinishing());
		type(r, R.id.et_content, "Lanzhou Lamian on 5th street");
		click(r, R.id.tv_send);
		waitFor("answer sent", r::isFinishing);
		List<Map<String, String>> stored = server.replies(q);
		// replytype 0 marks a top-level answer. The asker gets an answered you message, and the
		// app-wide refresh flag is set.
		assertEquals("0", stored.get(0).get("replytype"));
		assertEquals("Lanzhou Lamian on 5th street", stored.get(0).get("content"));
		assertEquals("answered you", server.messages(alice.getUserid()).get(0).get("msg"));
		assertTrue(MyAppliction.hasRefreshSolver);

		// Pausing and resuming reloads the answers: the head plus the new answer give 2.
		dc.pause().resume();
		waitFor("answer shown", () -> count(d, R.id.lv_answers) == 2);
		assertEquals(View.GONE, answer(d, 0).findViewById(R.id.tv_accept).getVisibility());

		// Logging in as alice, the asker, before tapping reply. The reply intent carries replytype
		// 1, the stored reply's answerid points at bob's answer's replyid, and bob gets a type 1
		// message.
		logIn("13800000001");
		click(answer(d, 0), R.id.tv_reply);
		Intent toReply = started(d);
		assertEquals("1", toReply.getStringExtra("replytype"));
		r = start(SolverDetailsReplieActivity.class, toReply);
		type(r, R.id.et_content, "Thanks!");
		click(r, R.id.tv_send);
		waitFor("reply sent", r::isFinishing);
		stored = server.replies(q);
		assertEquals(stored.get(0).get("replyid"), stored.get(1).get("answerid"));
		assertEquals("1", server.messages(bob.getUserid()).get(0).get("type"));
		dc.pause().resume();
		waitFor("reply shown", () -> "alice: Thanks!".equals(text(answer(d, 0), R.id.tv_replies)));

		// an answer that is no JSON: the error shows and the screen stays for another try
		SolverDetailsReplieActivity again = start(SolverDetailsReplieActivity.class, toReply);
		type(again, R.id.et_content, "Thanks again!");
		offline("{}", () -> {
			click(again, R.id.tv_send);
			waitForToast(NET_ERROR);
		});
		// Checked after the block: the failed send leaves the screen open.
		assertFalse(again.isFinishing());
	}

	@Test
	public void messagesListReadAndClearWhileTheBadgeFollows() throws Exception {
		User bob = registerAndLogIn("13800000002", "bob");
		User carol = registerAndLogIn("13800000003", "carol");
		// bob's and carol's answers give alice two unread messages, and she is logged in last.
		User alice = registerAndLogIn("13800000001", "alice");
		String q = ask(alice, "Which bank?");
		reply(bob, q, "", "Bank A");
		reply(carol, q, "", "Bank B");

		ActivityController<NewMainViewActivity> main = controller(NewMainViewActivity.class, new Intent());
		// The badge is a static TextView on SolverMineFragment; the null check keeps the wait
		// polling until the fragment has created it.
		waitFor("badge 2", () -> SolverMineFragment.tv_un_read_num != null
				&& "2".equals(SolverMineFragment.tv_un_read_num.getText().toString()));
		assertEquals(View.VISIBLE, SolverMineFragment.tv_un_read_num.getVisibility());

		ActivityController<MyMessageActivity> mc = controller(MyMessageActivity.class, new Intent());
		MyMessageActivity m = mc.get();
		waitFor("two messages", () -> count(m, R.id.lv_solver) == 2);
		ListView lv = (ListView) m.findViewById(R.id.lv_solver);
		View first = lv.getAdapter().getView(0, null, lv);
		// Row 0 is carol's, who answered second, so the list shows the later message first.
		assertEquals("carol", text(first, R.id.tv_username));
		assertEquals("answered you", text(first, R.id.tv_action));
		assertEquals("Bank B", text(first, R.id.tv_content));
		assertEquals("Which bank?", text(first, R.id.tv_question));

		// Tapping a row opens the question by its id and marks the message read on the server
		// (status 1).
		lv.performItemClick(first, 0, 0);
		assertEquals(q, waitForStart(m, SolverDetailsActivity.class).getStringExtra("questid"));
		waitFor("read on the server", () -> "1".equals(server.messages(alice.getUserid()).get(0).get("status")));
		// back to the list: one unread left, pushed to the badge
		mc.pause().resume();
		waitFor("badge 1", () -> "1".equals(SolverMineFragment.tv_un_read_num.getText().toString()));
		assertEquals(1, count(m, R.id.lv_solver));
		// a refresh the server refuses shows its message and leaves the list as the user sees it
		postAs(alice, URL.USER_LOGOUT);
		mc.pause().resume();
		waitForToast("Your login has expired, please log in again");
		assertEquals(1, count(m, R.id.lv_solver));
		// Logged in again so the clear below runs with a live session.
		logIn("13800000001");

		// Clearing empties both the list and the server's messages; the next resume then finds
		// nothing and shows No data.
		click(m, R.id.tv_clear);
		waitFor("cleared", () -> count(m, R.id.lv_solver) == 0);
		assertTrue(server.messages(alice.getUserid()).isEmpty());
		mc.pause().resume();
		waitForToast("No data");

		main.pause().resume();
		// Resuming main with no unread messages hides the badge and leaves the static unReadNum at
		// the string 0.
		waitFor("badge hidden", () -> SolverMineFragment.tv_un_read_num.getVisibility() == View.GONE);
		assertEquals("0", SolverActivity.unReadNum);

		// answers that are no JSON: the list and the clear show the error
		offline("{}", () -> {
			mc.pause().resume();
			waitForToast(NET_ERROR);
			// The reset drops the first error toast, so the second wait has to be met by a toast
			// from the clear.
			ShadowToast.reset();
			click(m, R.id.tv_clear);
			waitForToast(NET_ERROR);
		});
	}
}
