package com.eldefen.zyexperts.Broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 广播控制器：收到注册的广播时关闭对应的Activity
 */
public class BroadcastControl {
	/** 双击返回键退出程序时发送的广播 */
	public static final String FINISH_ACTIVITY = "com.eldefen.zyexperts.FINISH_ACTIVITY";
	/**
	 * context registers and unregisters the receiver, and activity is the page that gets finished.
	 */
	private Context context;
	private Activity activity;
	private BroadcastReceiver receiver;

	/**
	 * Keeps the context used to register the receiver and the Activity that a matching broadcast
	 * finishes.
	 */
	public BroadcastControl(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	// 注册广播
	public void registBroad(String action) {
		// Only the receiver from the latest registBroad call is kept, so unregistBroad releases
		// only that one.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				activity.finish();
			}
		};
		context.registerReceiver(receiver, new IntentFilter(action));
	}

	// 注销广播
	public void unregistBroad() {
		// The null check lets unregistBroad run twice, or with nothing registered, without error.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
