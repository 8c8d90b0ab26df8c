package com.calrezo.activity;

import android.os.Handler;
import android.os.Message;

import com.calrezo.constant.URL;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The country picker of Edit profile: the picked country is saved as the user's nationality on the
 * server and in the stored User, then returned as ChoiceSection does.
 */
public class ChoiceSectionAndUpload extends ChoiceSection {

	/**
	 * Message code of the upload answer. The message also goes on to the list's handler, which
	 * acts on it only if it matches one of its own cases.
	 */
	public static final int HTTP_UPLOAD_SUCCESS = 100;
	private String country;

	@Override
	protected void pick(String country) {
		// Kept because the upload answer arrives later, on uploadHandler.
		this.country = country;
		User user = MyAppliction.getLoginUser();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("openid", user.getOpenid()));
		params.add(new BasicNameValuePair("userid", user.getUserid()));
		// Only the name part is sent: "China,+86" sends "China".
		params.add(new BasicNameValuePair("nationality", country.split(",")[0]));
		request(URL.PRL_SETTING, params, uploadHandler, HTTP_UPLOAD_SUCCESS, false);
	}

	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HTTP_UPLOAD_SUCCESS) {
				User user = MyAppliction.getLoginUser();
				user.setNationality(country.split(",")[0]);
				MyAppliction.setUser(user);
				// Sets result 100 and finishes, just as a plain pick does.
				ChoiceSectionAndUpload.super.pick(country);
			}
			// the list's handler closes the load mask and shows the errors
			handler.handleMessage(msg);
		}
	};
}
