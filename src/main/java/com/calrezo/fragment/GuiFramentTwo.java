/*
 * Second page of the newcomer guide: a support-library fragment that only inflates its fixed
 * layout.
 */
package com.calrezo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrezo.R;

/**
 * 新手指导页面二
 */
public class GuiFramentTwo extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_gui_two, container, false);
		return view;
	}
}
