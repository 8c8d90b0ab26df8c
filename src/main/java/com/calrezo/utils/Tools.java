package com.calrezo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.calrezo.R;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.constant.URL;
import com.calrezo.model.MyObj;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class Tools {

	/**
	 * Reads the server's time ("yyyy-MM-dd HH:mm:ss") and hands the shown form
	 * ("yyyy-MM-dd HH:mm") to target.setCreatetime.
	 */
	public static void parseDate(String createtime, MyObj target) throws ParseException {
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(createtime);
		target.setCreatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date));
	}

	/**
	 * Shows a server-relative photo, or the no-photo image when there is none.
	 */
	public static void setImageForView(Context context, String path, ImageView view) {
		if (path == null || "".equals(path)) {
			view.setImageResource(R.drawable.img_no_photo);
		} else {
			MyAppliction.mFinalBitmap.display(view, URL.HTTP_HEAD + path);
		}
	}

	/**
	 * Shows a server-relative national flag; the view is hidden when there is none.
	 */
	public static void setNImageForView(Context context, String flagPath, ImageView view) {
		if (flagPath == null || "".equals(flagPath)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			MyAppliction.mFinalBitmap.display(view, URL.HTTP_HEAD + flagPath);
		}
	}

	public static void hideKeyBord(Activity activity) {
		View v = activity.getCurrentFocus();
		if (v == null) {
			v = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * A path for a file of the app on the external storage (the directory is created).
	 */
	public static String createImagePath(String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), "calrezo");
		dir.mkdirs();
		return new File(dir, fileName).getAbsolutePath();
	}
}
