/*
 * In this stub, every adapter change rebuilds all the children, each wired to report its position
 * to the item listener. onMeasure measures the children and runs arrange without placing them to
 * get the wrapped height and the widest row. onLayout runs arrange again to place them.
 */
package com.custom.vg.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Stand-in for com.custom.vg.list's CustomListView: a ViewGroup that lays its adapter's views out
 * left to right in rows that wrap, spaced by the divider width and height.
 */
public class CustomListView extends ViewGroup {
	private BaseAdapter adapter;
	private OnItemClickListener onItemClickListener;
	private int dividerWidth;
	private int dividerHeight;
	private int usedWidth;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reload();
		}
	};

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDividerWidth(int width) {
		dividerWidth = width;
		requestLayout();
	}

	public void setDividerHeight(int height) {
		dividerHeight = height;
		requestLayout();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		reload();
	}

	private void reload() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View child = adapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(null, child, position, adapter.getItemId(position));
					}
				}
			});
			addView(child);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = arrange(width, false);
		setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		arrange(r - l, true);
	}

	/** Places the children in wrapping rows (laying them out if asked); returns the height used. */
	private int arrange(int width, boolean layout) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w + getPaddingRight() > width) {
				x = getPaddingLeft();
				y += rowHeight + dividerHeight;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			usedWidth = Math.max(usedWidth, x + w + getPaddingRight());
			x += w + dividerWidth;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight + getPaddingBottom();
	}
}
