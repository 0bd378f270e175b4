/*
 * Saves, reads and removes one user uid under the key "useruid" in the private "zaiyueexperts"
 * preferences file. The context is a static field that the one-argument constructor sets and every
 * instance shares, so it must be set before any method runs.
 */
package com.eldefen.zyexperts.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldefen.zyexperts.bean.RegularIP;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesInformation {
	private static Context con;

	public SharedPreferencesInformation() {
		super();
	}

	public SharedPreferencesInformation(Context con) {
		super();
		this.con = con;
	}

	//存放数据
	public void information(String uid){
		SharedPreferences sp = con.getSharedPreferences("zaiyueexperts", Context.MODE_PRIVATE);//存在zaiyueexperts.xml该文件的目录下
		SharedPreferences.Editor editor = sp.edit();//获取编辑器
		editor.putString("useruid", uid);
		editor.commit();//提交修改
	}

	//获取数据
	public Map<String, String> getInformation(){
		String uid = "";
		SharedPreferences sp = con.getSharedPreferences("zaiyueexperts", Context.MODE_PRIVATE);//存在zaiyueexperts.xml该文件的目录下
		// A missing key yields an empty string, so callers get "" rather than null.
		uid = sp.getString("useruid", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("useruid", uid);
		return map;
	}

	// 删除数据
	public void removeInformation() {
		SharedPreferences sp = con.getSharedPreferences("zaiyueexperts", Context.MODE_PRIVATE);//存在zaiyueexperts.xml该文件的目录下
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("useruid");
		// Also clears the in-memory uid in RegularIP so it matches the removed entry.
		RegularIP.uid = "";
		editor.commit();
	}
}
