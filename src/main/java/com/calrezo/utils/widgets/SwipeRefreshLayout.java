package com.calrezo.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Wraps one list (its child in the layout): pulling it down while it is at its top asks the
 * OnRefreshListener to refresh, pulling it up while it shows its last item asks the
 * OnLoadListener for more. While refreshing (loading) a thin bar of four colours shows at the
 * top (bottom).
 */
public class SwipeRefreshLayout extends FrameLayout {
	private static final int PULL_DISTANCE_DP = 40;
	private static final int BAR_HEIGHT_DP = 3;

	private View target;	// the wrapped list
	private ColorBar refreshBar;
	private ColorBar loadBar;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private boolean refreshing;
	private boolean loading;
	private float downY;
	private boolean handled;	// the current gesture already asked its listener
	private int[] colors = { 0xff198de0, 0xff47a7ea, 0xff87c6f2, 0xffffffff };

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		target = getChildAt(0);
		int barHeight = (int) (BAR_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
		refreshBar = new ColorBar(getContext());
		addView(refreshBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));
		loadBar = new ColorBar(getContext());
		addView(loadBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));
	}

	/**
	 * The four colours of the bar, given as colour resource ids.
	 */
	public void setColor(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		colors = new int[] { getResources().getColor(colorRes1), getResources().getColor(colorRes2),
				getResources().getColor(colorRes3), getResources().getColor(colorRes4) };
		refreshBar.invalidate();
		loadBar.invalidate();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		refreshBar.setVisibility(refreshing ? VISIBLE : GONE);
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		loadBar.setVisibility(loading ? VISIBLE : GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			handled = false;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (!handled) {
				checkPull(ev.getY() - downY);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void checkPull(float dy) {
		float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
		if (dy > distance && isAtTop()) {
			handled = true;
			if (onRefreshListener != null && !refreshing) {
				setRefreshing(true);
				onRefreshListener.onRefresh();
			}
		} else if (dy < -distance && isAtEnd()) {
			handled = true;
			if (onLoadListener != null && !loading) {
				setLoading(true);
				onLoadListener.onLoad();
			}
		}
	}

	private boolean isAtTop() {
		if (target instanceof AbsListView) {
			AbsListView list = (AbsListView) target;
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return target == null || !target.canScrollVertically(-1);
	}

	private boolean isAtEnd() {
		if (target instanceof AbsListView) {
			AbsListView list = (AbsListView) target;
			return list.getCount() > 0 && list.getLastVisiblePosition() == list.getCount() - 1;
		}
		return target != null && !target.canScrollVertically(1);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	/**
	 * The progress bar: four stripes in the chosen colours.
	 */
	private class ColorBar extends View {
		private Paint paint = new Paint();

		ColorBar(Context context) {
			super(context);
			setVisibility(GONE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float w = getWidth() / (float) colors.length;
			for (int i = 0; i < colors.length; i++) {
				paint.setColor(colors[i]);
				canvas.drawRect(i * w, 0, (i + 1) * w, getHeight(), paint);
			}
		}
	}
}
