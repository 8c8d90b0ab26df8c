/*
 * Shows the logged-in user's profile summary and offers links to edit the profile, view details,
 * open settings, share an invite and log out. The widgets are filled from
 * MyAppliction.getLoginUser() when the view is built and again on every resume, so changes made in
 * other screens appear on return. Logout posts the user's openid and userid on a worker thread,
 * keeps the reply in state and msg, and sends a status code to the main-thread handler. On success
 * the handler wipes saved credentials and cached User rows, clears the login flags, disconnects
 * RongIM and restarts at the welcome screen. Sharing copies a drawable to a file, then opens the
 * ShareSDK dialog with that file.
 */
package com.calrezo.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calrezo.R;
import com.calrezo.constant.URL;
import com.calrezo.activity.WelcomeActivity;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.User;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.Tools;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment {

	private ImageView iv_usericon;
	private TextView tv_name;
	private ImageView iv_sex;
	private ImageView iv_location;
	private TextView tv_country;
	private TextView tv_location;

	/**
	 * One progress mask serves both logout and share; each shows it only if hidden, and the
	 * handler or the copy routine dismisses it.
	 */
	private LoadMask loadMask;
	/**
	 * Written by the logout worker thread before it posts a message; the handler reads msg on
	 * HTTP_FAILURE to show the server's own text.
	 */
	protected boolean state;
	protected String msg;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.me_fragment, null);
		loadMask = new LoadMask(getActivity());
		initView(v);
		return v;
	}

	private void initView(View v) {
		// ll_logout
		v.findViewById(R.id.ll_logout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getHttpLogout();
			}
		});

		v.findViewById(R.id.ll_edit_profile).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), EditProfileActivity.class));
			}
		});

		v.findViewById(R.id.rl_userinfo_details).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UserInfoDetailsActivity.class));
			}
		});

		v.findViewById(R.id.ll_setting).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SettingActivity.class));
			}
		});

		v.findViewById(R.id.ll_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the login user without the null check that updateView makes, so this click
				// relies on a user being logged in.
				String title = "Your friend " + MyAppliction.getLoginUser().getUsername() + " invited you to use CalreZo.";
				String content = title + "Click here to download."
						+ "http://www.chatapp.example [CalreZo]";
				// The share dialog is given a local image path, so the named drawable is first
				// copied to logo.jpg at the path Tools.createImagePath builds.
				copyImage2DataAndShare(title, content,
						"ic_launcher11", Tools.createImagePath("logo.jpg"));
			}
		});

		iv_usericon = (ImageView) v.findViewById(R.id.iv_usericon);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		iv_sex = (ImageView) v.findViewById(R.id.iv_sex);
		iv_location = (ImageView) v.findViewById(R.id.iv_location);
		tv_country = (TextView) v.findViewById(R.id.tv_country);
		tv_location = (TextView) v.findViewById(R.id.tv_location);

		// First fill, so the card is not blank before onResume calls updateView again.
		updateView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes whenever the fragment returns to the front, for example after
		// EditProfileActivity saved changes to the login user.
		updateView();
	}

	private void updateView() {
		// With no login user every widget keeps its layout default.
		if (MyAppliction.getLoginUser() != null) {
			Tools.setImageForView(getActivity(), MyAppliction.getLoginUser().getSmphoto(), iv_usericon);
			tv_name.setText(MyAppliction.getLoginUser().getUsername());
			iv_sex.setVisibility(View.VISIBLE);
			// Only "Male", "Female" and "Confidential" pick an icon; any other value, null
			// included, hides it. Calling equals on the literal keeps a null gender from throwing.
			if ("Male".equals(MyAppliction.getLoginUser().getGender())) {
				iv_sex.setBackgroundResource(R.drawable.sex_male);
			} else if ("Female".equals(MyAppliction.getLoginUser().getGender())) {
				iv_sex.setBackgroundResource(R.drawable.sex_female);
			} else if ("Confidential".equals(MyAppliction.getLoginUser().getGender())) {
				iv_sex.setBackgroundResource(R.drawable.sex_unspecified);
			} else {
				iv_sex.setVisibility(View.GONE);
			}
			tv_country.setText(MyAppliction.getLoginUser().getNationality());
			tv_location.setText(MyAppliction.getLoginUser().getLocation());
			iv_location.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A Handler built with no looper binds to the constructing thread's looper, so the worker's
	 * messages run there, where views, toasts and startActivity may be used.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			// The mask is dismissed first, whatever the outcome.
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			switch (message.what) {
			case HttpUtils.HTTP_SUCCESS:
				SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("UserInfo",
						Activity.MODE_PRIVATE);
				Editor editor = mySharedPreferences.edit();
				// The stored phone, email and password are blanked; the edits take effect only at
				// commit below, after the cached User rows are deleted.
				editor.putString("phone", "");
				editor.putString("email", "");
				editor.putString("password", "");

				MyAppliction.mFinalDb.deleteAll(User.class);

				editor.commit();
				// Both flags are static and read elsewhere, so they must be cleared before the
				// welcome screen starts.
				MyAppliction.isLogin = false;
				NewMainViewActivity.isCon = false;
				RongIM.getInstance().disconnect();
				Intent intent = new Intent(getActivity(), WelcomeActivity.class);
				// NEW_TASK with CLEAR_TASK drops the whole back stack, so Back from the welcome
				// screen cannot reach logged-in screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				break;
			// Covers both a null HTTP reply and a reply that is not the expected JSON.
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(getActivity(), "Network request error, please try again later.", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

	private void getHttpLogout() {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Gives this worker a looper; it is quit before loop() is called, so loop()
				// returns at once and the thread ends.
				Looper.prepare();
				List<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				tBasicNameValuePairs.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
				tBasicNameValuePairs.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));

				String result = HttpUtils.httpPost(URL.USER_LOGOUT,
						tBasicNameValuePairs);
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						// getBoolean and getString throw JSONException when a key is missing or
						// has the wrong type, which sends HTTP_ERROR.
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						if (state) {
							handler.sendEmptyMessage(HttpUtils.HTTP_SUCCESS);
						} else {
							handler.sendEmptyMessage(HttpUtils.HTTP_FAILURE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
					}
				} else {
					handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
				}

				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 将图片从资源文件复制到手机存储中，并分享
	 * 
	 * @param title
	 * @param content
	 * @param imageName
	 * @param imagePath
	 */
	public void copyImage2DataAndShare(String title, String content, String imageName, String imagePath) {
		// Runs on the calling thread, so the mask shows only while the copy below is underway.
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		try {
			// getIdentifier returns 0 when no drawable has that name; openRawResource then throws,
			// and the catch block ends the share without showing anything.
			int id = getResources().getIdentifier(imageName, "drawable", getActivity().getPackageName());
			InputStream is = getResources().openRawResource(id);
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);

			File destFile = new File(imagePath); // 获取将要写入的图片
			// The file is written only when it does not exist yet, so later shares reuse the first
			// copy; the resource is still read each time.
			if (!destFile.exists()) {
				File parentFile = destFile.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				destFile.createNewFile();

				FileOutputStream out = new FileOutputStream(destFile);
				out.write(buffer);
				out.close();
			}
			is.close();
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			// Reached only when the copy did not throw; any exception just logs and skips the
			// share dialog.
			showShare(title, content, imagePath);
		} catch (Exception e) {
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			e.printStackTrace();
		} finally {
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void showShare(String title, String content, String imgUrl) {
		// The SDK is initialised before the OnekeyShare is built; the title, text and comment come
		// from the caller, and the image is the local copy.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.chatapp.example");
		// text是分享文本
		oks.setText(content);
		// imagePath是图片的本地路径
		oks.setImagePath(imgUrl);
		// The same link serves as title link, content link and site link.
		oks.setUrl("http://www.chatapp.example");
		// comment是我对这条分享的评论
		oks.setComment(content);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.chatapp.example");

		// 启动分享GUI
		oks.show(getActivity());
	}

}
