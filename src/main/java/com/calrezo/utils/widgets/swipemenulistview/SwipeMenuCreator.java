package com.calrezo.utils.widgets.swipemenulistview;

/**
 * Builds the menu of a row of a SwipeMenuListView (called once for each row view the list makes; a
 * recycled row keeps its menu).
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
