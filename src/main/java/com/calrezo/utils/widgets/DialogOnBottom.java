/*
 * Bottom popup that shows a layout resource chosen by the caller, full width and as tall as its
 * content, and dims the host activity while it is open. showAtLocation sets the window alpha to
 * 0.7, and the dismiss listener sets it back to 1. The context must be an Activity, because
 * backgroundAlpha casts it to one.
 */
package com.calrezo.utils.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.calrezo.R;

@SuppressWarnings("deprecation")
public class DialogOnBottom extends PopupWindow {
	private Context ct ;
	/**
	 * Kept protected so that subclasses can look up views in the inflated layout.
	 */
	protected View mMenuView;
	
	public DialogOnBottom(final Context context, int res) {  
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ct = context ;  
		mMenuView = inflater.inflate(res, null);  
//      添加布局
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);  
		this.setHeight(LayoutParams.WRAP_CONTENT);  
		// Being focusable with a non-null background lets the popup take key events and close on
		// touches outside it.
		this.setFocusable(true);  
		this.setAnimationStyle(R.style.AnimBottomForShare);
		// ARGB colour: black with alpha 0xb0, which is 176 of 255.
		ColorDrawable dw = new ColorDrawable(0xb0000000);  
		this.setBackgroundDrawable(dw); 
		this.setOnDismissListener(new poponDismissListener());
	} 
	
	@Override
    public void showAtLocation(View parent, int gravity, int x, int y) {  
       super.showAtLocation(parent, gravity, x, y);  
       // Dimming is applied after the popup is placed, and it is undone only through the dismiss
       // listener.
       backgroundAlpha(0.7f);
    } 

    public void backgroundAlpha(float bgAlpha)
    {
        // FLAG_DIM_BEHIND is added on every call, including the call that sets the alpha back to
        // 1.
        WindowManager.LayoutParams lp = ((Activity) ct).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) ct).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) ct).getWindow().setAttributes(lp);
    }
    //添加pop窗口关闭事件
    class poponDismissListener implements OnDismissListener{
  
          @Override
          public void onDismiss() {
               // This covers every kind of dismissal, whether by a back press, an outside touch or
               // a dismiss() call.
               backgroundAlpha(1f);         
          }   
    }
	
}
