/*
 * Same menu popup and layout as TopMorePopupWindow, but its delete and report entries broadcast
 * PeopleDetailsActivity's DELETE_FRIEND and REPORT_FRIEND actions. Each click sends one broadcast
 * and closes the popup. It is 30% of the screen width, as tall as its content, and leaves the host
 * window undimmed. The context must be an Activity, because of the width lookup.
 */
package com.calrezo.utils.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.calrezo.R;
import com.calrezo.activity.PeopleDetailsActivity;

@SuppressWarnings("deprecation")
public class TopMorePopupWindow2 extends PopupWindow {

	private Context ct;
	private View conentView;

	public TopMorePopupWindow2(final Context context) {  
		ct = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
//		添加布局
		
		
		conentView = inflater.inflate(R.layout.top_more_popupwindow, null);
		
		conentView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the action is sent, with no extras to say which friend is meant.
				Intent intent = new Intent(PeopleDetailsActivity.DELETE_FRIEND);
				ct.sendBroadcast(intent);
				dismiss();
				
			}
		});
		conentView.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The report broadcast also carries no extras, and the popup closes straight after
				// sending it.
				Intent intent = new Intent(PeopleDetailsActivity.REPORT_FRIEND);
				ct.sendBroadcast(intent);
				dismiss();
			}
		});
		
		
		int w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
//		设置Pop窗口大小、动画、背景色等
		this.setContentView(conentView);
		// The cast truncates the width: a 720-pixel screen gives 216, and a 1080-pixel screen
		// gives 324.
		this.setWidth((int) (w*0.3));
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimRightBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// The same 0xb0 alpha black as the other popups serves as the background, which makes the
		// popup close on outside touches.
		this.setBackgroundDrawable(dw);
		
	}
	

    
    
}
