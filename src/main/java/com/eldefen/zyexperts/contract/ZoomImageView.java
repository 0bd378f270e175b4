/*
 * Shows an image centred and fitted to the view, then lets a pinch or double tap zoom it. Both
 * gestures go through zoom(), which keeps scale within fitScale to MAX_ZOOM times fitScale. fit()
 * resets the matrix when the image or the view size changes.
 */
package com.eldefen.zyexperts.contract;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片适应控件大小，双指缩放或双击放大、还原
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	/**
	 * One matrix is changed in place by fit() and zoom() and passed to setImageMatrix each time.
	 */
	private final Matrix matrix = new Matrix();
	/** 适应控件时的缩放比例 */
	private float fitScale = 1f;
	/** 当前的缩放比例 */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The target is the current scale times the pinch factor, centred on the
						// pinch focus.
						zoom(scale * detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// A double tap on a zoomed image restores the fit; otherwise it zooms to
						// twice the fit scale around the tap point.
						if (scale > fitScale) {
							fit();
						} else {
							zoom(fitScale * 2, e.getX(), e.getY());
						}
						return true;
					}
				});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// All events are consumed so both detectors see every gesture from the first touch.
		return true;
	}

	// 图片居中并适应控件大小
	private void fit() {
		Drawable d = getDrawable();
		// fit() waits until there is a drawable and the view has been laid out; it runs again from
		// onSizeChanged.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// The smaller ratio keeps the whole image visible. For example, a 2000x1000 image in a
		// 1080x1920 view gets min(0.54, 1.92) = 0.54, is drawn at 1080x540 and is shifted down by
		// (1920 - 540) / 2 = 690.
		fitScale = Math.min(getWidth() / dw, getHeight() / dh);
		scale = fitScale;
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
		setImageMatrix(matrix);
	}

	// 以(x, y)为中心缩放到target，不小于适应比例，不大于其MAX_ZOOM倍
	private void zoom(float target, float x, float y) {
		// With fitScale 0.54 the target is clamped to 0.54..2.16.
		target = Math.max(fitScale, Math.min(target, fitScale * MAX_ZOOM));
		// The ratio to the current scale is applied on top of the existing matrix, so the earlier
		// translation is kept and the point (x, y) stays fixed.
		matrix.postScale(target / scale, target / scale, x, y);
		scale = target;
		setImageMatrix(matrix);
	}
}
