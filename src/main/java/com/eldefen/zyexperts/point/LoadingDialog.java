/*
 * Shows a loading message while an upload runs.
 */
package com.eldefen.zyexperts.point;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.eldefen.zyexperts.R;

/**
 * 上传时显示的加载对话框
 */
public class LoadingDialog extends Dialog {
	private TextView loadingText;

	/**
	 * The content view is set in the constructor, so setLoadText works at any time after creation.
	 */
	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.loadingdialog);
		loadingText = (TextView) findViewById(R.id.loading_text);
	}

	public void setLoadText(String text) {
		loadingText.setText(text);
	}
}
