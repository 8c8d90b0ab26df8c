package com.calrezo.utils.widgets.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu behind a row: its items from left to right, for rows of one view type.
 */
public class SwipeMenu {
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
	private int mViewType;

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	/**
	 * The adapter's view type of the rows this menu belongs to.
	 */
	public int getViewType() {
		return mViewType;
	}

	void setViewType(int viewType) {
		mViewType = viewType;
	}
}
