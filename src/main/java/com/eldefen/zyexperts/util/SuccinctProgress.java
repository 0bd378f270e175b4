/*
 * Keeps at most one loading dialog in a static field. Showing a new one first dismisses and
 * forgets the previous one, and dismiss may be called at any time, even when nothing is showing.
 */
package com.eldefen.zyexperts.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.eldefen.zyexperts.R;

/**
 * 加载中的小对话框：转动的图标下显示提示文字
 */
public class SuccinctProgress {
	private static Dialog progressDialog;

	/**
	 * theme is the icon style; icon_progress_style4 is the one the app ships.
	 */
	public static void showSuccinctProgress(Context context, String message,
			int theme, boolean isCanceledOnTouchOutside, boolean isCancelable) {
		// Dismissing first keeps an earlier dialog from staying on screen with no reference left
		// to close it.
		dismiss();
		progressDialog = new Dialog(context, R.style.succinctProgressDialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.succinct_progress_content, null);
		((TextView) view.findViewById(R.id.progress_message)).setText(message);
		view.findViewById(R.id.progress_icon).startAnimation(
				AnimationUtils.loadAnimation(context, R.anim.succinct_animation));
		progressDialog.setContentView(view);
		progressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		progressDialog.setCancelable(isCancelable);
		progressDialog.show();
	}

	public static void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was already hidden, so the old dialog and its Context are
		// not kept.
		progressDialog = null;
	}
}
