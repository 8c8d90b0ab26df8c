package com.calrezo.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.calrezo.appliction.MyAppliction;
import com.calrezo.constant.URL;
import com.calrezo.model.User;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.Tools;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the sign-in and sign-up screens (a plain Activity).
 */
public class BaseActivityV2 extends Activity {
	protected LoadMask loadMask;  // loading dialog
	protected boolean state;      // "state" of the last server answer
	protected String msg;        // "msg" of the last server answer

	@Override
	protected void onResume() {
		Tools.hideKeyBord(this);
		super.onResume();
	}

	/** The dial code of a picked country "Name,+code", without the "+". */
	protected static String areacode(String country) {
		// For example, "China,+86" gives "86". A string with no comma throws
		// ArrayIndexOutOfBoundsException.
		return country.split(",")[1].substring(1);
	}

	/**
	 * Posts params to url on a worker thread, as the screens of the app do: the answer's state and msg go
	 * to state and msg, then handler gets success with the answer as obj (state true),
	 * HTTP_FAILURE (state false) or HTTP_ERROR (no readable answer). For a login the answered user, with
	 * its openid, first becomes the stored User and Rong's current user.
	 */
	protected void request(final String url, final List<NameValuePair> params, final Handler handler, final int success,
			final boolean login) {
		// Shown only if it is hidden, so overlapping requests share one mask. Subclasses must
		// create loadMask before they call this.
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String answer = HttpUtils.httpPost(url, params);
				if (answer != null) {
					try {
						JSONObject obj = new JSONObject(answer);
						// state and msg are written before the message is sent, so the handler
						// reads this answer's values. A second request in flight overwrites them.
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						// A login answer needs data.userinfo and data.openid. If either key is
						// missing, the JSONException reports HTTP_ERROR, even though state and msg
						// were already set.
						if (state && login) {
							JSONObject data = obj.getJSONObject("data");
							User user = User.parserJSON(data.getJSONObject("userinfo"));
							user.setOpenid(data.getString("openid"));
							MyAppliction.setUser(user);
							MyAppliction.isLogin = true;
							// The avatar URL is HTTP_HEAD followed by the user's smphoto path.
							RongIM.getInstance().setCurrentUserInfo(new UserInfo(user.getUserid(), user.getUsername(),
									Uri.parse(URL.HTTP_HEAD + user.getSmphoto())));
						}
						handler.obtainMessage(state ? success : HttpUtils.HTTP_FAILURE, obj).sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
					}
				} else {
					handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
				}
				// Quitting before loop makes loop return at once, so the worker thread ends.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
}
