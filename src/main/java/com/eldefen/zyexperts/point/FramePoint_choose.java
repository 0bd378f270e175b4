/*
 * Shows a message in a dialog whose confirm button closes both the dialog and the page that showed
 * it.
 */
package com.eldefen.zyexperts.point;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.eldefen.zyexperts.R;

/**
 * 积分提示框：确定后关闭提示框和显示它的页面
 */
public class FramePoint_choose {
	private Activity activity;

	public FramePoint_choose(Activity activity) {
		this.activity = activity;
	}

	public void allframepoint(String point) {
		// A new dialog is built on every call, so repeated calls stack dialogs.
		final Dialog dialog = new Dialog(activity, R.style.Dialog);
		dialog.setContentView(R.layout.dialog_normal_layout);
		((TextView) dialog.findViewById(R.id.message)).setText(point);
		dialog.findViewById(R.id.positiveButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog is dismissed before the Activity finishes so that its window
						// does not outlive the Activity.
						dialog.dismiss();
						activity.finish();
					}
				});
		dialog.show();
	}
}
