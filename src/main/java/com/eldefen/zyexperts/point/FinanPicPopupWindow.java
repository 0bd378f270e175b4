/*
 * Shows a bottom sheet for choosing WeChat or Alipay payment. Both options call the caller's
 * listener, which tells them apart by view id (ll_wx or ll_ali).
 */
package com.eldefen.zyexperts.point;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.eldefen.zyexperts.R;

/**
 * 底部弹出的支付方式选择：微信、支付宝
 */
public class FinanPicPopupWindow extends PopupWindow {

	public FinanPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_finan, null);
		view.findViewById(R.id.ll_wx).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.ll_ali).setOnClickListener(itemsOnClick);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable lets the window take key and touch events, so Back can dismiss it.
		setFocusable(true);
		// 有背景时点击窗口外部关闭窗口
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		setOutsideTouchable(true);
	}
}
