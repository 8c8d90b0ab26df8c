/*
 * Base fragment that hides the soft keyboard on each resume if a view in the host activity still
 * has focus.
 */
package com.calrezo.fragment;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calrezo.utils.LoadMask;

public class BaseFragment extends Fragment {
	protected LoadMask loadMask;  //加载条
	protected boolean state;      //arrparser中去网络请求的状态
	protected String msg;        //arrparser中返回的结果的字符串
	
	
	@Override
	public void onResume() {
		// 失去焦点，收起键盘
		View v = getActivity().getCurrentFocus();
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus returns null when no view is focused, and then the keyboard is left as
		// it is.
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		super.onResume();
	}
}
