/*
 * Runs as a started service that puts a draggable button over other apps and opens
 * TranslatorActivity when the button is tapped. onCreate builds the overlay window once, applies
 * the saved visibility setting, and installs a touch listener and a click listener on the button.
 * The touch listener moves the window with the finger. On release after a drag it snaps the window
 * to the left or right screen edge and consumes the event so no click fires, while a short tap
 * falls through to the click listener. The layout sits in a static field so the static isCanSee
 * can toggle it from elsewhere, and onDestroy removes it.
 */
package com.calrezo.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calrezo.R;
import com.calrezo.activity.chat.TranslatorActivity;

/*
 * 使用默认的悬浮框
 */

public class FloatViewService extends Service {

	/**
	 * 窗口管理器
	 */
	private WindowManager mWindowManager;
	/**
	 * 窗口的布局参数
	 */
	private WindowManager.LayoutParams wmParams;
	/**
	 * 悬浮窗布局
	 */

	private static LinearLayout mFloatLayout;
	/**
	 * Screen width, used both as the starting x and as the right-edge snap target.
	 */
	private int width;
	/**
	 * Holds the screen height at first, then is reduced by 500 to give the initial y.
	 */
	private int hight;
	private ImageButton mFloatView;
	
	/**
	 * startX/startY and endX/endY are the touch points at down and up in the button's own
	 * coordinates; tempX/tempY hold the edge position the window snaps to on release.
	 */
	private int startX, startY, endX, endY, tempX, tempY;

	private static final String TAG = "FloatViewService";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		createFloatView();

	}

	@SuppressLint("InflateParams")
	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getApplication()
				.getSystemService(getApplication().WINDOW_SERVICE);

		// 设置window type
		wmParams.type = LayoutParams.TYPE_PHONE;
		// 设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.RGBA_8888;
		// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

		// 调整悬浮窗口至左上角
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;// 以屏幕的左上角为原点
		// 以屏幕左上角为原点，设置x、y初始值
		// 指定了浮动窗口上象素的xy位置
		width = mWindowManager.getDefaultDisplay().getWidth();
		hight = mWindowManager.getDefaultDisplay().getHeight();
		hight = hight - 500;
		// An x of the full width starts the button at the right edge, and y sits 500 pixels above
		// the bottom; for example, a 1080x1920 display gives x 1080 and y 1420.
		wmParams.x = width;
		wmParams.y = hight;

		// 设置悬浮窗口长宽数据
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication())
				.inflate(R.layout.alert_window_menu, null);

		SharedPreferences sp = getSharedPreferences("Setting", MODE_PRIVATE);// MODE_PRIVATE是默认模式
		// Visibility defaults to shown when no setting is stored, and it is applied before addView
		// so the window is added already in the saved state.
		boolean isCanSee = sp.getBoolean("isCanSee", true);
		isCanSee(isCanSee);
		mWindowManager.addView(mFloatLayout, wmParams);

		mFloatView = (ImageButton) mFloatLayout
				.findViewById(R.id.alert_window_imagebtn);
		// Measuring with UNSPECIFIED specs fills getMeasuredWidth/Height before the first layout;
		// the move handler needs those values to centre the window on the finger.
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));

		mFloatView.setOnTouchListener(new View.OnTouchListener() {
			// This flag persists across the events of one gesture: it is set once the finger
			// moves, so the up handler can report a drag as consumed.
			boolean isClick = false;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isTouch = false;
				switch (event.getAction()) {
				// 按下
				case MotionEvent.ACTION_DOWN:
					// Returning false on down lets the ImageButton's own touch handling run, which
					// is what later delivers onClick for a tap.
					isTouch = false;
					isClick = false;
					startX = (int) event.getX();
					startY = (int) event.getY();
					mFloatView.setBackgroundResource(R.drawable.icon_translator_sel);
					break;
				case MotionEvent.ACTION_MOVE:
					isTouch = true;
					isClick = true;
					// The window is centred on the raw screen point and lifted a further 75
					// pixels; for example, raw x 700 with a 100-pixel-wide button gives x 650.
					int x = (int) event.getRawX()
							- mFloatView.getMeasuredWidth() / 2;
					int y = (int) event.getRawY()
							- mFloatView.getMeasuredHeight() / 2 - 75;
					// Only the half-width test decides the side. With width 1080, x 650 is above
					// 540, so tempX becomes 1080 and the button snaps right; below half it snaps
					// to 0, and exactly half keeps the previous tempX.
					if (x < width * 0.5 || x < width * 0.2) {
						tempX = 0;
					} else if (x > width * 0.5 || x > width * 0.8) {
						tempX = width;
					}
					tempY = y;
					wmParams.x = x;
					wmParams.y = y;

					Log.e("vx---vy", mFloatView.getMeasuredWidth() + "---"
							+ mFloatView.getMeasuredHeight());
					Log.e("vx/2---vy/2", mFloatView.getMeasuredWidth() * 0.5
							+ "---" + mFloatView.getMeasuredHeight() * 0.5);
					Log.e("cx---cy", event.getRawX() + "---" + event.getRawY());
					Log.e("x---y", x + "---" + y);
					// 刷新
					mWindowManager.updateViewLayout(mFloatLayout, wmParams);
					break;
				case MotionEvent.ACTION_UP:
					isTouch = false;
					endX = (int) event.getX();
					endY = (int) event.getY();
					// Movement under 10 pixels on both axes counts as a tap: the window is not
					// snapped and isTouch stays false, so the click listener fires.
					if (Math.abs(startX - endX) < 10
							&& Math.abs(startY - endY) < 10) {
					} else {
						// The window snaps to the chosen edge but keeps the vertical position
						// reached while dragging.
						wmParams.x = tempX;
						wmParams.y = tempY;
						// 利用mWindowManager的方法设置窗口的位置
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);
						// 拖动过则消费事件，不触发点击
						isTouch = isClick;
					}
					mFloatView.setBackgroundResource(R.drawable.icon_translator_nol);
				}
				return isTouch;
			}
		});

		mFloatView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						TranslatorActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
				// Service context rather than from an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

	}

	/**
	 * Static so that other code can toggle visibility. mFloatLayout is only set in
	 * createFloatView: before the service is created there is nothing to show or hide.
	 */
	public static void isCanSee(boolean isCanSee) {
		if (mFloatLayout == null) {
			return;
		}
		if (isCanSee) {
			mFloatLayout.setVisibility(View.VISIBLE);
		} else {
			mFloatLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 移除虚拟窗口
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This guard skips removeView when no layout was ever inflated.
		if (mFloatLayout != null) {
			// remove the window
			mWindowManager.removeView(mFloatLayout);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it runs only when started.
		return null;
	}
}
