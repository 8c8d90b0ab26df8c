/*
 * Modal loading dialog that shows the load_mask layout and, each time it is shown, starts the
 * frame-by-frame animation used as its loadingImg view's background.
 */
package com.calrezo.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.calrezo.R;

/**
 * 矩形进度对话框
 */
public class LoadMask extends Dialog {

	public LoadMask(Context context) {
		// The one-argument form fixes the theme to R.style.load_mask, and the two-argument form
		// lets the caller pick one.
		super(context,R.style.load_mask);  
	}
	
	public LoadMask(Context context,int theme) {
		super(context,theme);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_mask);     
		// onCreate runs once per dialog, but this listener fires on every show, so the animation
		// restarts each time.
		setOnShowListener(new OnShowListener() {
			
			@Override  
			public void onShow(DialogInterface dialog) {
				/**
				 * Android 动画
				 * Frame by Frame动画（逐帧动画）
				 */
				ImageView image = (ImageView) findViewById(R.id.loadingImg);
				// A ClassCastException follows if the view's background is not an
				// AnimationDrawable.
				AnimationDrawable animationDrawable = (AnimationDrawable) image.getBackground();
				animationDrawable.start();  
			}
		});
	} 

}
