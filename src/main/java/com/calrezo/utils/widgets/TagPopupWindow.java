/*
 * Popup for filtering by tag: it shows ten tag buttons that carry tagid values "-1" to "8". Every
 * click broadcasts SolverBoardFragment.REFRESH_LIST with a String "tagid" extra. When isBoard is
 * false, it also broadcasts NewMainViewActivity.CHANGE_PAGE, and then it dismisses itself. While
 * it is open the host activity is dimmed to alpha 0.7, and the dismiss listener restores it. The
 * context must be an Activity for the size lookup and the dimming.
 */
package com.calrezo.utils.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.calrezo.R;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.activity.solver.SolverBoardFragment;

@SuppressWarnings("deprecation")
public class TagPopupWindow extends PopupWindow {

	private Context ct;
	private View conentView;

	/**
	 * isBoard is fixed at construction and read by every click listener, so it decides for the
	 * popup's whole life whether a page change follows the refresh.
	 */
	public TagPopupWindow(Context context,final boolean isBoard) {  
		ct = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
//		添加布局
		conentView = inflater.inflate(R.layout.tag_popupwindow_layout, null);
		
		// Multiplying before dividing keeps the height from becoming zero: with h = 1920 the
		// height is 1920*2/5 = 768, whereas h*(2/5) would give 0. With w = 1080 the width is 1030.
		int h = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		int w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
//		设置Pop窗口大小、动画、背景色等
		this.setContentView(conentView);
		this.setWidth(w-50);
		this.setHeight(h*2/5);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		this.setOnDismissListener(new poponDismissListener());
		
		
//		各个标签点击事件
//		全部
		conentView.findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// tagid is sent as a String, so receivers must read it with getStringExtra.
				Intent intent = new Intent(SolverBoardFragment.REFRESH_LIST);
//				全部、文化、语言、购物、教育、韩文、交通、娱乐、房东、其他
//				-1、0   、1   、2   、3   、4   、5   、6   、7   、8
				intent.putExtra("tagid", "-1");
				ct.sendBroadcast(intent);
				// The variable is reused for a new Intent, so CHANGE_PAGE carries no tagid, and it
				// is sent after REFRESH_LIST.
				if(!isBoard){
					intent = new Intent(NewMainViewActivity.CHANGE_PAGE);
					ct.sendBroadcast(intent);
				}
				// Dismissing also triggers the listener that restores full window opacity.
				dismiss();
			}
		});
		
//		文化
		conentView.findViewById(R.id.culture).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SolverBoardFragment.REFRESH_LIST);
//				全部、文化、语言、购物、教育、韩文、交通、娱乐、房东、其他
//				-1、0   、1   、2   、3   、4   、5   、6   、7   、8
				intent.putExtra("tagid", "0");
				// Same flow as "All", with tagid "0".
				ct.sendBroadcast(intent);
				if(!isBoard){
					intent = new Intent(NewMainViewActivity.CHANGE_PAGE);
					ct.sendBroadcast(intent);
				}
				dismiss();
			}
		});
		
//		语言
		conentView.findViewById(R.id.language).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SolverBoardFragment.REFRESH_LIST);
//				全部、文化、语言、购物、教育、韩文、交通、娱乐、房东、其他
//				-1、0   、1   、2   、3   、4   、5   、6   、7   、8
				intent.putExtra("tagid", "1");
				// Same flow, with tagid "1".
				ct.sendBroadcast(intent);
				if(!isBoard){
					intent = new Intent(NewMainViewActivity.CHANGE_PAGE);
					ct.sendBroadcast(intent);
				}
				dismiss();
			}
		});
		
		
//		购物
		conentView.findViewById(R.id.shopping).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SolverBoardFragment.REFRESH_LIST);
//				全部、文化、语言、购物、教育、韩文、交通、娱乐、房东、其他
//				-1、0   、1   、2   、3   、4   、5   、6   、7   、8
				intent.putExtra("tagid", "2");
				// Same flow, with tagid "2".
				ct.sendBroadcast(intent);
				if(!isBoard){
					intent = new Intent(NewMainViewActivity.CHANGE_PAGE);
					ct.sendBroadcast(intent);
				}
				dismiss();
			}
		});
		
		
//		教育
		conentView.findViewById(R.id.education).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SolverBoardFragment.REFRESH_LIST);
//				全部、文化、语言、购物、教育、韩文、交通、娱乐、房东、其他
//				-1、0   、1   、2   、3   、4   、5   、6   、7   、8
				intent.putExtra("tagid", "3");
				// Same flow, with tagid "3".
				ct.sendBroadcast(intent);
				if(!isBoard){
					intent = new Intent(NewMainViewActivity.CHANGE_PAGE);
					ct.sendBroadcast(intent);
				}
				dismiss();
			}
		});
		
		
//		韩文
		conentView.findViewById(R.id.hm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SolverBoardFragment.REFRESH_LIST);
//				全部、文化、语言、购物、教育、韩文、交通、娱乐、房东、其他
//				-1、0   、1   、2   、3   、4   、5   、6   、7   、8
				intent.putExtra("tagid", "4");
				// Same flow, with tagid "4".
				ct.sendBroadcast(intent);
				if(!isBoard){
					intent = new Intent(NewMainViewActivity.CHANGE_PAGE);
					ct.sendBroadcast(intent);
				}
				dismiss();
			}
		});
		
		
//		交通
		conentView.findViewById(R.id.transportation).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SolverBoardFragment.REFRESH_LIST);
//				全部、文化、语言、购物、教育、韩文、交通、娱乐、房东、其他
//				-1、0   、1   、2   、3   、4   、5   、6   、7   、8
				intent.putExtra("tagid", "5");
				// Same flow, with tagid "5".
				ct.sendBroadcast(intent);
				if(!isBoard){
					intent = new Intent(NewMainViewActivity.CHANGE_PAGE);
					ct.sendBroadcast(intent);
				}
				dismiss();
			}
		});
		
		
//		娱乐
		conentView.findViewById(R.id.entertainment).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SolverBoardFragment.REFRESH_LIST);
//				全部、文化、语言、购物、教育、韩文、交通、娱乐、房东、其他
//				-1、0   、1   、2   、3   、4   、5   、6   、7   、8
				intent.putExtra("tagid", "6");
				// Same flow, with tagid "6".
				ct.sendBroadcast(intent);
				if(!isBoard){
					intent = new Intent(NewMainViewActivity.CHANGE_PAGE);
					ct.sendBroadcast(intent);
				}
				dismiss();
			}
		});
		
		
//		房东
		conentView.findViewById(R.id.fd).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SolverBoardFragment.REFRESH_LIST);
//				全部、文化、语言、购物、教育、韩文、交通、娱乐、房东、其他
//				-1、0   、1   、2   、3   、4   、5   、6   、7   、8
				intent.putExtra("tagid", "7");
				// Same flow, with tagid "7".
				ct.sendBroadcast(intent);
				if(!isBoard){
					intent = new Intent(NewMainViewActivity.CHANGE_PAGE);
					ct.sendBroadcast(intent);
				}
				dismiss();
			}
		});
		
		
//		其他
		conentView.findViewById(R.id.others).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SolverBoardFragment.REFRESH_LIST);
//				全部、文化、语言、购物、教育、韩文、交通、娱乐、房东、其他
//				-1、0   、1   、2   、3   、4   、5   、6   、7   、8
				intent.putExtra("tagid", "8");
				// "8" is the last tag, so the tagid values run from -1 to 8.
				ct.sendBroadcast(intent);
				if(!isBoard){
					intent = new Intent(NewMainViewActivity.CHANGE_PAGE);
					ct.sendBroadcast(intent);
				}
				dismiss();
			}
		});
		
	}
	
	
	@Override
    public void showAtLocation(View parent, int gravity, int x, int y) {  
       super.showAtLocation(parent, gravity, x, y);  
       // The activity is dimmed only after the popup has been placed on screen.
       backgroundAlpha(0.7f);
    } 

    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = ((Activity) ct).getWindow().getAttributes();
        // Both this dimming step and the restore to 1 add FLAG_DIM_BEHIND.
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) ct).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) ct).getWindow().setAttributes(lp);
    }
    //添加pop窗口关闭事件
    class poponDismissListener implements OnDismissListener{
  
          @Override
          public void onDismiss() {
               // Full opacity comes back however the popup is closed, whether by a tag click, a
               // back press or an outside touch.
               backgroundAlpha(1f);         
          }   
    }
	
}
