package com.calrezo.utils.widgets.swipemenulistview;

/**
 * Builds the menu of a row of a SwipeMenuListView (called once per recycled row view).
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
