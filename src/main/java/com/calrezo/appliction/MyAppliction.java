/*
 * Application subclass that, on start, fills static fields with a shared FinalBitmap image loader
 * and a FinalDb database, then starts push, analytics, RongIM and DemoContext. Static helpers
 * treat the first stored User row as the logged-in user. setUser replaces all stored users with
 * one, getLoginUser reads it back, and goToLogin shows a login prompt when none is usable.
 * getLoginUser and setUser use mFinalDb, so they depend on onCreate having run.
 */
package com.calrezo.appliction;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.calrezo.DemoContext;
import com.calrezo.R;
import com.calrezo.activity.WelcomeActivity;
import com.calrezo.message.ContactNotificationMessageProvider;
import com.calrezo.model.User;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class MyAppliction extends Application {
	public static FinalBitmap mFinalBitmap;
	public static FinalDb mFinalDb;
	private static Dialog dialog;
	public static boolean hasRefreshSolver = false;
	public static int selectTotal = 0;
	public static boolean isLogin = false;
	public static String str_id;
	// 来自哪个Activity
	public static String fromWhatActivity = "";
	public static double latitude, longitude;

	public static boolean isMayBeLayer = false;

	// 临时文件名称
	public final static String TMP_PATH = "clip_temp.jpg";

	public Vibrator mVibrator;
	@Override
	public void onCreate() {
		super.onCreate();
		// The loader and database are set up first, since list adapters reach them through the
		// static fields.
		initFinalBitmap();
		initFinalDB();

		//极光推送
		JPushInterface.init(this);
		// Turns off the analytics agent's automatic per-activity duration tracking.
		MobclickAgent.openActivityDurationTrack(false);

		//RongCloud
		RongIM.init(this);
		//导入RongIM.messageTemplate消息模板
		RongIM.registerMessageTemplate(new ContactNotificationMessageProvider());


		mVibrator=(Vibrator)getApplicationContext().getSystemService(VIBRATOR_SERVICE);


		DemoContext.init(this);

	}
	
	public static void goToLogin(Context context){
		// Opens a FinalDb from the given context rather than the static one. The prompt appears
		// only when no user is stored or the stored user has neither a userid nor an openid; a
		// user with only an openid triggers nothing.
		FinalDb db = FinalDb.create(context);
		User user = null;
		List<User> userList = db.findAll(User.class);
		if (userList.size() > 0) {
			user = userList.get(0);
		} 
		if (user == null || (user.getUserid()==null&&user.getOpenid()==null)) {
			showGoToLoginDialog(context);
		}
	}

	public void initFinalBitmap() {
		// The null check means repeated calls keep the first loader. The loader gets 0.8 as its
		// memory-cache fraction and 40 loading threads.
		if (mFinalBitmap == null) {
			mFinalBitmap = FinalBitmap.create(this);
			mFinalBitmap.configMemoryCachePercent(0.8F);
			mFinalBitmap.configBitmapLoadThreadSize(40);
		}
	}

	public void initFinalDB() {
		if (mFinalDb == null) {
			mFinalDb = FinalDb.create(this);
		}
	}

	/**
	 * Returns the first stored row, or null when the table is empty.
	 */
	public static User getLoginUser() {
		List<User> userList = mFinalDb.findAll(User.class);
		if (userList.size() != 0) {
			return userList.get(0);
		} else {
			return null;
		}
	}

	public static void setUser(User user) {
		// Deleting before saving keeps at most one User row, so getLoginUser's first row is this
		// user.
		mFinalDb.deleteAll(User.class);
		mFinalDb.save(user);
	}
	public static void showGoToLoginDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.create();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_goto_login, null);
		TextView tv_later = (TextView) view.findViewById(R.id.tv_later);
		tv_later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog is a static field holding the most recently shown prompt, which is the
				// one both buttons dismiss.
				dialog.dismiss();
			}
		});
		TextView tv_login = (TextView) view.findViewById(R.id.tv_login);
		tv_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens WelcomeActivity from the given context, then closes the prompt.
				Intent intent=new Intent(context, WelcomeActivity.class);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setView(view);
		// show builds and displays the dialog; it is stored so the button listeners can dismiss
		// it.
		dialog = builder.show();
	}
}
