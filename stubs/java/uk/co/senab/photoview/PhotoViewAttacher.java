package uk.co.senab.photoview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView's PhotoViewAttacher: listens for taps on the image and reports where the
 * tap fell as fractions of the view's width and height.
 */
public class PhotoViewAttacher {
	private OnPhotoTapListener onPhotoTapListener;
	private float lastX;
	private float lastY;

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	public PhotoViewAttacher(ImageView imageView) {
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				lastX = event.getX();
				lastY = event.getY();
				return false;
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onPhotoTapListener != null) {
					// Gives fractions of the whole view; PhotoView uses the shown image's bounds
					// and skips taps outside them.
					onPhotoTapListener.onPhotoTap(v, v.getWidth() > 0 ? lastX / v.getWidth() : 0F,
							v.getHeight() > 0 ? lastY / v.getHeight() : 0F);
				}
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		onPhotoTapListener = listener;
	}
}
