/*
 * Receives whether a shot was saved and the photo path.
 */
package com.eldefen.zyexperts.photo;

/**
 * 拍照结果回调
 */
public interface OnCaptureCallback {
	void onCapture(boolean success, String filepath);
}
