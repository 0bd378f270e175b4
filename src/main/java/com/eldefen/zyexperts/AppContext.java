/*
 * Sets up the shared server addresses in RegularIP when the process starts, before any page reads
 * them, and offers a portrait upload that answers the uploaded image's address.
 */
package com.eldefen.zyexperts;

import android.app.Application;

import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.http.InterviewHttp;

import java.io.File;

/**
 * 应用入口：从字符串资源static_ip取得服务器地址
 */
public class AppContext extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		RegularIP.static_ip = getString(R.string.static_ip);
		// Every page address is built as this prefix plus a page's again value, so it must be set
		// before any Activity loads a page.
		RegularIP.static_ip1 = RegularIP.static_ip + "/zyexpert/Web/WebAndroid/";
	}

	/**
	 * 上传用户头像，返回头像地址
	 */
	public String updatePortrait(File file, String json) throws AppException {
		// upPhoto answers [name, url], so index 1 is the address.
		return InterviewHttp.upPhoto(file, "个人信息", json).get(1);
	}
}
