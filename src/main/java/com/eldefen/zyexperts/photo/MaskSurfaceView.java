/*
 * Hosts the camera preview and dims everything outside a centred frame of the size given to
 * setMaskSize. The surface callbacks open and release the CameraHelper camera, so the preview
 * lives exactly as long as the surface.
 */
package com.eldefen.zyexperts.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览：预览交给CameraHelper，除居中的取景框外都蒙上暗色
 */
public class MaskSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private final Paint paint = new Paint();
	private int maskWidth;
	private int maskHeight;

	public MaskSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		// SurfaceView skips draw() by default, and the mask would never appear without this.
		setWillNotDraw(false);
		// The alpha byte 0x99 lets the preview show through the dark areas.
		paint.setColor(0x99000000);
	}

	// 设置取景框大小
	public void setMaskSize(int width, int height) {
		maskWidth = width;
		maskHeight = height;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		int w = getWidth(), h = getHeight();
		// Four bands surround the frame. For example, in a 1080x1920 view with an 800x500 frame,
		// left is 140 and top is 710: dark bands at y 0..710 and 1210..1920, plus x 0..140 and
		// 940..1080 between them. A frame larger than the view gives no bands.
		int left = Math.max(0, (w - maskWidth) / 2), top = Math.max(0, (h - maskHeight) / 2);
		canvas.drawRect(0, 0, w, top, paint);
		canvas.drawRect(0, h - top, w, h, paint);
		canvas.drawRect(0, top, left, h - top, paint);
		canvas.drawRect(w - left, top, w, h - top, paint);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		CameraHelper.getInstance().openCamera(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		CameraHelper.getInstance().releaseCamera();
	}
}
