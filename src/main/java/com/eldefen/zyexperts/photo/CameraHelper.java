/*
 * Owns the single Camera: MaskSurfaceView opens it when its surface is created and releases it
 * when the surface is destroyed. tackPicture saves the JPEG to the ZaiYueexperts folder on
 * external storage, records the path in RegularIP.fileName and reports the result through
 * OnCaptureCallback. openCamera must run before tackPicture, because camera is null until then.
 */
package com.eldefen.zyexperts.photo;

import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;

import com.eldefen.zyexperts.bean.RegularIP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用唯一的相机：在MaskSurfaceView的预览上拍照，照片存到外部存储
 */
public class CameraHelper {
	private static CameraHelper helper;
	private Camera camera;

	public static synchronized CameraHelper getInstance() {
		if (helper == null) {
			helper = new CameraHelper();
		}
		return helper;
	}

	// 打开相机并在holder上预览
	public void openCamera(SurfaceHolder holder) {
		// The camera is opened only once and reused until releaseCamera, so a second surface
		// reuses it.
		if (camera == null) {
			camera = Camera.open();
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	/**
	 * Preview stops after a picture is taken, so this restarts it for another shot.
	 */
	public void startPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 拍照，照片的完整路径存入RegularIP.fileName
	 */
	public void tackPicture(final OnCaptureCallback callback) {
		camera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera camera) {
				File dir = new File(Environment.getExternalStorageDirectory(), "ZaiYueexperts");
				// The name card_<millis>.jpg gives each shot a new file.
				String path = new File(dir, "card_" + System.currentTimeMillis() + ".jpg").getPath();
				try {
					dir.mkdirs();
					FileOutputStream out = new FileOutputStream(path);
					out.write(data);
					out.close();
					// The path is stored only when the write succeeds; on failure the callback
					// still gets the planned path, with success false.
					RegularIP.fileName = path;
					callback.onCapture(true, path);
				} catch (IOException e) {
					e.printStackTrace();
					callback.onCapture(false, path);
				}
			}
		});
	}
}
