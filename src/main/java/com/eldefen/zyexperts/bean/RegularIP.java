/*
 * Holds app-wide static state shared by pages and helpers, plus two small helpers for the
 * connection and version name.
 */
package com.eldefen.zyexperts.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 全局共享的地址和状态
 */
public class RegularIP {
	/** 网站服务器地址，由AppContext从字符串资源static_ip取得 */
	public static String static_ip = "";
	/** 页面地址的前缀，各页面的again接在其后 */
	public static String static_ip1 = "";
	/**
	 * uid is sent with every upload in InterviewHttp.upload.
	 */
	public static String uid = "";
	public static String mark = "";
	/** 各页面返回时是否刷新的标记 */
	public static String change = "1";
	public static String change_money = "";
	/** 服务器上最新的版本号 */
	public static String num = "";
	/** 录音文件名，或身份证照片的完整路径 */
	public static String fileName = "";

	// 判断是否联网
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, which counts as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 获取安装包的版本名
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed, so the empty result is only a fallback.
			return "";
		}
	}
}
