package com.calrezo.utils.widgets.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a SwipeMenuListView: the adapter's row view, and its menu laid out to the right of
 * it; the row is opened by scrolling it left by the menu's width.
 */
class SwipeMenuLayout extends ViewGroup {
	private View mContentView;
	private LinearLayout mMenuView;
	private SwipeMenu mMenu;
	private int mMenuWidth;
	private int mPosition;

	SwipeMenuLayout(Context context, View contentView, SwipeMenu menu, View.OnClickListener itemClickListener) {
		super(context);
		mMenu = menu;
		mMenuView = new LinearLayout(context);
		for (SwipeMenuItem item : menu.getMenuItems()) {
			TextView tv = new TextView(context);
			tv.setText(item.getTitle());
			tv.setTextSize(item.getTitleSize());
			tv.setTextColor(item.getTitleColor());
			tv.setBackground(item.getBackground());
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(itemClickListener);
			mMenuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			mMenuWidth += item.getWidth();
		}
		setContentView(contentView);
		addView(mMenuView);
	}

	View getContentView() {
		return mContentView;
	}

	void setContentView(View contentView) {
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = contentView;
		addView(contentView, 0);
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	int getMenuWidth() {
		return mMenuWidth;
	}

	/** Index of a menu item view, -1 if v is none. */
	int indexOfMenuItem(View v) {
		return mMenuView.indexOfChild(v);
	}

	/** Scrolls the row so that x px of the menu show (0 closed .. menu width open). */
	void swipeTo(int x) {
		scrollTo(Math.max(0, Math.min(x, mMenuWidth)), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mContentView.measure(widthMeasureSpec, heightMeasureSpec);
		int width = mContentView.getMeasuredWidth();
		int height = mContentView.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		mContentView.layout(0, 0, width, height);
		mMenuView.layout(width, 0, width + mMenuWidth, height);
	}
}
