package com.calrezo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests: one backend replacement (stubs/server) for the run on 127.0.0.1, with
 * calrezo.server pointing at it, its state reset before each test, and the app's statics that
 * outlive a test put back as a fresh start of the app has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String PASSWORD = "secret1";
	protected static CalrezoServer server;

	@Before
	public void freshApp() {
		if (server == null) {
			server = CalrezoServer.start(0);
			String address = "http://127.0.0.1:" + server.getPort();
			System.setProperty("calrezo.server", address);
			System.setProperty("calrezo.translate", address + "/translate?client_id=local");
		}
		server.reset();
		MyAppliction app = (MyAppliction) RuntimeEnvironment.getApplication();
		MyAppliction.mFinalDb = null;
		MyAppliction.mFinalBitmap = null;
		app.initFinalDB();
		app.initFinalBitmap();
		MyAppliction.isLogin = false;
		MyAppliction.hasRefreshSolver = false;
		NewMainViewActivity.isCon = false;
		SolverActivity.unReadNum = "";
		SolverMineFragment.tv_un_read_num = null;
		SolverDetailsActivity.isReply = false;
	}

	/**
	 * Runs the step with the server's address answering every call with this body instead (null:
	 * nothing listening there), then starts a fresh server on the same port.
	 */
	protected interface Step {
		void run() throws Exception;
	}

	protected static void offline(String answer, Step step) throws Exception {
		int port = server.getPort();
		server.stop();
		HttpServer other = null;
		try {
			if (answer != null) {
				other = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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
			server = CalrezoServer.start(port);
		}
	}

	/** Idles the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** The next activity the given one started, or null. */
	protected static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static Intent waitForStart(Activity activity, Class<?> target) {
		Intent[] next = new Intent[1];
		waitFor("start of " + target.getSimpleName(), () -> {
			Intent i = started(activity);
			if (i != null && i.getComponent().getClassName().equals(target.getName())) {
				next[0] = i;
			}
			return next[0] != null;
		});
		return next[0];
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

	protected static String md5x3(String password) {
		return MD5Util.getMD5String(MD5Util.getMD5String(MD5Util.getMD5String(password)));
	}

	/** Registers a user by phone on the server (as PhoneRegistTwoActivity does). */
	protected static void register(String phone, String name) throws Exception {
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

	/** A call to the server as the app makes it; fails the test unless the server answers state true. */
	protected static JSONObject post(String url, String... keysAndValues) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
		}
		JSONObject answer = new JSONObject(HttpUtils.httpPost(url, params));
		if (!answer.getBoolean("state")) {
			fail(url + ": " + answer.getString("msg"));
		}
		return answer;
	}
}
