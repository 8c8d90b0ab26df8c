/*
 * Full-screen image viewer that reads the "url" and "sm_url" extras and shows the large image
 * through the app-wide MyAppliction.mFinalBitmap, with pinch zoom from PhotoViewAttacher and a tap
 * that closes the screen. If the large image is already cached it is shown at once and the spinner
 * is hidden. If not, a cached thumbnail serves as the placeholder while the large image loads, and
 * the shared displayer is swapped for MySimpleDisplayer so the spinner hides when loading
 * finishes. onDestroy puts a plain SimpleDisplayer back. With no "url" extra nothing is loaded and
 * the spinner stays visible.
 */
package com.calrezo.utils.widgets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calrezo.R;
import com.calrezo.appliction.MyAppliction;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailActivity extends Activity {
	private String mImageUrl;

	private ImageView mImageView;
	private PhotoViewAttacher mAttacher;


	private ProgressBar progressBar;
	
	/**
	 * Thumbnail address, used only to find a cached placeholder bitmap.
	 */
	private String sm_mImageUrl;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.image_detail_fragment);  
        // getStringExtra returns null when the extra is absent, and getData then does nothing.
        mImageUrl = getIntent() != null ? getIntent().getStringExtra("url") : null;
        sm_mImageUrl = getIntent() != null ? getIntent().getStringExtra("sm_url") : null;
        
        // initView must run first, because getData uses mImageView and progressBar.
        initView();
        getData();
    }
	
	private void initView() {
		mImageView = (ImageView) findViewById(R.id.image);
		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				finish();
			}
		});
		progressBar = (ProgressBar)findViewById(R.id.loading);
	}
	
	private void getData() {
		if(mImageUrl!=null){
			Bitmap cache = MyAppliction.mFinalBitmap.getBitmapFromCache(mImageUrl);
			if (cache != null) {
				// The cached bitmap is passed for both bitmap arguments, so the large image shows
				// with no separate placeholder.
				MyAppliction.mFinalBitmap.display(mImageView, mImageUrl, cache, cache);
				progressBar.setVisibility(View.GONE);
				return;
			}
			
			// 大图未缓存时，先用已缓存的小图占位
			if(sm_mImageUrl!=null){
				Bitmap sm_cache = MyAppliction.mFinalBitmap.getBitmapFromCache(sm_mImageUrl);
				if(sm_cache!=null){
					MyAppliction.mFinalBitmap.display(mImageView, mImageUrl, sm_cache, sm_cache);
				}else{
					// No cached thumbnail exists, so the library's default placeholder is shown
					// while the large image loads.
					MyAppliction.mFinalBitmap.display(mImageView, mImageUrl);
				}
			}else{
				MyAppliction.mFinalBitmap.display(mImageView, mImageUrl);
			}
			
			
			// This is set after display() has already been called, on the shared mFinalBitmap. So
			// it affects later loads app-wide and holds a reference to this activity's
			// progressBar, until onDestroy puts a plain displayer back.
			MyAppliction.mFinalBitmap.configDisplayer(new MySimpleDisplayer());
		}
	}
	
	@Override
	protected void onDestroy() {
		// The plain displayer is restored before super.onDestroy so that later loads elsewhere
		// stop touching this activity's progressBar.
		MyAppliction.mFinalBitmap.configDisplayer(new SimpleDisplayer());
		super.onDestroy();
	}

	/**
	 * As a non-static inner class it holds a reference to this activity; it lets the library draw
	 * the bitmap first and then hides the spinner.
	 */
	public class MySimpleDisplayer extends SimpleDisplayer {
		@Override
		public void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config) {
			super.loadCompletedisplay(imageView, bitmap, config);
			progressBar.setVisibility(View.GONE);
		}
	}
}
