package com.calrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrezo.activity.SolverDetailsActivity;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.activity.main.SolverActivity;
import com.calrezo.activity.solver.SolverMineFragment;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.constant.URL;
import com.calrezo.model.User;
import com.calrezo.server.CalrezoServer;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.MD5Util;
import com.calrezo.utils.widgets.ClipImageActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests: one backend replacement (stubs/server) for the run on 127.0.0.1, with
 * calrezo.server pointing at it, its state reset before each test, and the app's statics that
 * outlive a test put back as a fresh start of the app has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String PASSWORD = "secret1";
	protected static final String NET_ERROR = "Network request error, please try again later.";
	private static final int NEW_CLEAR = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
	protected static CalrezoServer server;

	@Before
	public void freshApp() {
		// The server starts once per run and lives in a static; port 0 lets the system pick a free
		// port. The app reads its address from these properties.
		if (server == null) {
			server = CalrezoServer.start(0);
			String address = "http://127.0.0.1:" + server.getPort();
			System.setProperty("calrezo.server", address);
			System.setProperty("calrezo.translate", address + "/translate?client_id=local");
		}
		// The state of the previous test is dropped before each test.
		server.reset();
		MyAppliction app = (MyAppliction) RuntimeEnvironment.getApplication();
		// The database and bitmap helpers are rebuilt for each test, as a fresh start of the app
		// builds them.
		MyAppliction.mFinalDb = null;
		MyAppliction.mFinalBitmap = null;
		app.initFinalDB();
		app.initFinalBitmap();
		// These statics keep their values from one test to the next unless set back here.
		MyAppliction.isLogin = false;
		MyAppliction.hasRefreshSolver = false;
		NewMainViewActivity.isCon = false;
		SolverActivity.unReadNum = "";
		SolverMineFragment.tv_un_read_num = null;
		SolverDetailsActivity.isReply = false;
	}

	/** Each request's worker thread ends once done: none of the app's is left, in a message loop or else. */
	@After
	public void workersEnd() {
		// Fails the test if app code still runs after ten seconds, so one test's requests never
		// land in the next.
		answered();
	}

	protected interface Step {
		void run() throws Exception;
	}

	/**
	 * Runs the step with the server's address answering every call with this body instead (null:
	 * nothing listening there), then starts a fresh server on the same port.
	 */
	protected static void offline(String answer, Step step) throws Exception {
		int port = server.getPort();
		server.stop();
		HttpServer other = null;
		try {
			// With a null answer nothing binds the port, so the app's connections are refused.
			if (answer != null) {
				other = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				// Every path answers status 200 with the same body, whatever the request.
				other.createContext("/", ex -> {
					byte[] body = answer.getBytes(StandardCharsets.UTF_8);
					ex.sendResponseHeaders(200, body.length);
					ex.getResponseBody().write(body);
					ex.close();
				});
				other.start();
			}
			step.run();
		} finally {
			if (other != null) {
				other.stop(0);
			}
			// Runs even when the step fails, so later tests still find a server on this port.
			server = CalrezoServer.start(port);
		}
	}

	/** Idles the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, true, condition);
	}

	/** Waits until the condition holds, for ten seconds at most, idling the main looper or not. */
	private static void waitFor(String what, boolean idle, BooleanSupplier condition) {
		// The deadline is real time: 10000 ms, checked once per pass.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			if (idle) {
				// Advances the paused main looper by 50 ms, running the tasks posted to it, such
				// as request answers and delayed posts.
				shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			}
			try {
				// Gives the worker threads real time to progress between checks.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits, the screens standing still, until the app's requests have ended: their answers are not shown yet. */
	protected static void answered() {
		// The test classes are in com.calrezo too, so the test's own thread is left out. Frames in
		// the server's package don't count. The looper is not idled, so answers posted to it stay
		// queued.
		waitFor("the requests to end", false, () -> Thread.getAllStackTraces().entrySet().stream()
				.noneMatch(t -> t.getKey() != Thread.currentThread() && Arrays.stream(t.getValue()).anyMatch(
						f -> f.getClassName().startsWith("com.calrezo.") && !f.getClassName().startsWith("com.calrezo.server."))));
	}

	/** Pulls the list down (dy > 0) or up (dy < 0) as a finger does. */
	protected static void pull(ListView lv, int dy) {
		// The pull has to start at the end of the list it pulls from.
		lv.setSelection(dy > 0 ? 0 : lv.getCount() - 1);
		waitFor("the end of the list", () -> dy > 0 ? lv.getFirstVisiblePosition() == 0
				: lv.getLastVisiblePosition() == lv.getCount() - 1);
		// The touches go to the list's parent, which handles the pull.
		View swipe = (View) lv.getParent();
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the edge. For example, dy = 300 moves from y = 10 to y = 310; dy =
		// -300 moves from height - 10 up by 300.
		int y = dy > 0 ? 10 : swipe.getHeight() - 10;
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	protected static void waitForToast(String text) {
		waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return controller(cls, intent).get();
	}

	/** Starts the screen; its controller pauses and resumes it as the user leaves and comes back. */
	protected static <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
		// setup() runs create, start, resume and makes the activity visible. setClass makes the
		// intent explicit.
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
	}

	/** The next activity the given activity (or service) started, or null. */
	protected static Intent started(ContextWrapper from) {
		// Each call removes the intent it returns, so a second call gives the following start.
		return Shadow.<ShadowContextWrapper>extract(from).getNextStartedActivity();
	}

	protected static Intent waitForStart(ContextWrapper from, Class<?> target) {
		Intent[] next = new Intent[1];
		waitFor("start of " + target.getSimpleName(), () -> {
			// Starts of other classes are consumed and dropped while polling.
			Intent i = started(from);
			if (i != null && i.getComponent().getClassName().equals(target.getName())) {
				next[0] = i;
			}
			return next[0] != null;
		});
		return next[0];
	}

	/** Starts the screen the activity started, with the intent it sent. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		return start(cls, waitForStart(from, cls));
	}

	/** The start of cls by the activity, which must clear the task so the old screens go. */
	protected static void assertStartsClearing(Activity from, Class<?> cls) {
		// Masks out the other flags; both of these flags must be set.
		assertEquals(NEW_CLEAR, waitForStart(from, cls).getFlags() & NEW_CLEAR);
	}

	/** Hands the result the finished activity set back to the one that started it with this intent. */
	protected static void handBack(Activity from, Intent sent, Activity finished) {
		// The result code and data are those the finished activity set.
		shadowOf(from).receiveResult(sent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The activity of NewMainViewActivity's tab ("one".."four"), null until it is shown. */
	protected static Activity tab(NewMainViewActivity main, String id) {
		return main.getLocalActivityManager().getActivity(id);
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks the view with this id in the latest dialog. */
	protected static void inDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** A picture of that size, as a PNG file in the app's cache. */
	protected static File picture(String name, int width, int height) throws Exception {
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return pic;
	}

	/**
	 * Opens the photo dialog by the click, picks a picture in the gallery, crops it in ClipImageActivity
	 * and hands the crop back.
	 */
	protected static void pickAvatar(Activity from, int id) throws Exception {
		click(from, id);
		inDialog(R.id.tv_gallery);
		// Consumes the gallery intent and answers it with a 40×30 file URI. The next start is the
		// crop.
		shadowOf(from).receiveResult(started(from), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("pic.png", 40, 30))));
		Intent crop = started(from);
		ClipImageActivity clip = start(ClipImageActivity.class, crop);
		click(clip, R.id.tv_done);
		handBack(from, crop, clip);
	}

	/** Opens the location dialog by the click, taps the province (none when negative), then the city. */
	protected static void pickLocation(Activity from, int id, int province, int city) {
		click(from, id);
		Dialog[] dialog = new Dialog[1];
		waitFor("the location dialog", () -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
				&& dialog[0].findViewById(R.id.lv_province) != null);
		// With a negative province no province is tapped, and the city comes from the province
		// list the dialog shows first.
		if (province >= 0) {
			((ListView) dialog[0].findViewById(R.id.lv_province)).performItemClick(null, province, province);
		}
		((ListView) dialog[0].findViewById(R.id.lv_city)).performItemClick(null, city, city);
		// The dialog closes once a city is chosen.
		waitFor("the location to save", () -> !dialog[0].isShowing());
	}

	protected static String md5x3(String password) {
		return MD5Util.getMD5String(MD5Util.getMD5String(MD5Util.getMD5String(password)));
	}

	/** Registers a user by phone on the server (as PhoneRegistTwoActivity does). */
	protected static void register(String phone, String name) throws Exception {
		// The password goes as MD5 applied three times, the same as logIn sends, so the two match.
		post(URL.USER_REGIST, "areacode", "86", "nationality", "China", "phone", phone, "password", md5x3(PASSWORD),
				"username", name);
	}

	/** Logs in by phone and stores the user as the login screens do; answers the stored user. */
	protected static User logIn(String phone) throws Exception {
		JSONObject data = post(URL.USER_LOGIN, "phone", phone, "password", md5x3(PASSWORD), "areacode", "86",
				"longitude", "0.0", "latitude", "0.0").getJSONObject("data");
		User user = User.parserJSON(data.getJSONObject("userinfo"));
		user.setOpenid(data.getString("openid"));
		MyAppliction.setUser(user);
		return user;
	}

	protected static User registerAndLogIn(String phone, String name) throws Exception {
		register(phone, name);
		return logIn(phone);
	}

	/** A call as the user (the server knows the caller by userid and openid). */
	protected static JSONObject postAs(User u, String url, String... more) throws Exception {
		// userid and openid come first; the extra pairs follow in the order given.
		List<String> kv = new ArrayList<String>(Arrays.asList("userid", u.getUserid(), "openid", u.getOpenid()));
		kv.addAll(Arrays.asList(more));
		return post(url, kv.toArray(new String[0]));
	}

	/** An answer to the question (answerid "") or a reply to that answer; answers the replyid. */
	protected static String reply(User u, String questid, String answerid, String content) throws Exception {
		// replytype is "0" for an answer to the question and "1" for a reply to an answer; toid is
		// always empty here.
		return postAs(u, URL.REPLY_REPLY, "questid", questid, "toid", "", "replytype", answerid.isEmpty() ? "0" : "1",
				"answerid", answerid, "content", content).getJSONObject("data").getString("replyid");
	}

	/** A call to the server as the app makes it; fails the test unless the server answers state true. */
	protected static JSONObject post(String url, String... keysAndValues) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Values are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
		}
		// An answer that is not JSON throws here, and one without "state" throws at the check
		// below.
		JSONObject answer = new JSONObject(HttpUtils.httpPost(url, params));
		if (!answer.getBoolean("state")) {
			fail(url + ": " + answer.getString("msg"));
		}
		return answer;
	}

	/**
	 * Opens the photo dialog by the click and picks a picture that a gallery app answers as a content URI:
	 * the crop gets the path in its data column.
	 */
	protected static void pickFromGallery(Activity from, int id) throws Exception {
		String path = picture("pic.png", 40, 30).getPath();
		ShadowContentResolver.registerProviderInternal("gallery", new Gallery(path));
		click(from, id);
		inDialog(R.id.tv_gallery);
		shadowOf(from).receiveResult(started(from), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/images/1")));
		// The crop screen gets the file path taken from the DATA column.
		assertEquals(path, started(from).getStringExtra("path"));
	}

	/** A gallery app's provider: its rows carry the picture's path in the data column, not second. */
	private static class Gallery extends ContentProvider {
		private final String path;

		Gallery(String path) {
			this.path = path;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query answers this one row; the URI, projection, selection and order are
			// ignored.
			MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA });
			rows.addRow(new Object[] { 1, "pic.png", path });
			return rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
