package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stand-in for com.custom.vg.list's OnItemClickListener: told which child of a CustomListView was
 * clicked (the parent argument is null).
 */
public interface OnItemClickListener {
	void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
