/*
 * Runs all HTTP exchanges with the server: the version check, push registration, the deposit order
 * list and file uploads. Every call goes through request(), which sends a GET, or a POST whose
 * body is a file, and answers the UTF-8 body of a 200 response. Non-200 statuses, I/O errors and
 * malformed JSON all surface as AppException. Calls block, so they must run off the main thread.
 */
package com.eldefen.zyexperts.http;

import com.eldefen.zyexperts.AppException;
import com.eldefen.zyexperts.bean.Money;
import com.eldefen.zyexperts.bean.RegularIP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 与网站服务器的通信
 */
public class InterviewHttp {
	/** 服务器上最新版本的说明 */
	public static final String VERSION_PATH = "/zyexpert/update/version.json";
	/** 服务器上最新版本的安装包 */
	public static final String APK_PATH = "/zyexpert/update/zyexperts.apk";

	// 读取服务器上最新的版本号
	public static String getUpData() throws AppException {
		try {
			// Stores the "version" field of the version JSON in RegularIP.num and answers "true";
			// a missing field throws instead.
			RegularIP.num = new JSONObject(request(RegularIP.static_ip + VERSION_PATH, null))
					.getString("version");
		} catch (JSONException e) {
			throw AppException.data(e);
		}
		return "true";
	}

	// 提交极光推送的RegistrationID
	public static void tj(String rid, String uid) throws AppException {
		// The server's answer is read but not used; only the lack of an exception means success.
		request(RegularIP.static_ip + "/push?rid=" + encode(rid) + "&uid=" + encode(uid), null);
	}

	// 保证金订单
	public static List<Money> getJsonData(String again) throws AppException {
		List<Money> list = new ArrayList<Money>();
		try {
			// Every element must carry orderfee, title and ordercode as strings; one missing field
			// throws and no list is returned.
			JSONArray orders = new JSONArray(request(RegularIP.static_ip1 + again, null));
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				Money money = new Money();
				money.setOrderfee(order.getString("orderfee"));
				money.setTitle(order.getString("title"));
				money.setOrdercode(order.getString("ordercode"));
				list.add(money);
			}
		} catch (JSONException e) {
			throw AppException.data(e);
		}
		return list;
	}

	/**
	 * 上传图片，返回图片名和地址
	 */
	public static List<String> upPhoto(File file, String title, String json)
			throws AppException {
		// The answer must hold both "name" and "url", returned in that order.
		JSONObject answer = upload("photo", file, "&title=" + encode(title) + "&json=" + encode(json));
		List<String> res = new ArrayList<String>();
		try {
			res.add(answer.getString("name"));
			res.add(answer.getString("url"));
		} catch (JSONException e) {
			throw AppException.data(e);
		}
		return res;
	}

	// 上传自由提问录音，返回录音地址
	public static String upSapesRight(File file) throws AppException {
		return url(upload("free", file, ""));
	}

	// 上传专访提问录音，返回录音地址
	public static String upSapesOnley(File file) throws AppException {
		return url(upload("private", file, ""));
	}

	// 上传身份证照片，返回照片地址
	public static String upPhotoCarded(File file, String json) throws AppException {
		return url(upload("card", file, "&json=" + encode(json)));
	}

	private static String url(JSONObject answer) throws AppException {
		try {
			return answer.getString("url");
		} catch (JSONException e) {
			throw AppException.data(e);
		}
	}

	private static JSONObject upload(String kind, File file, String params) throws AppException {
		try {
			// Extra params must begin with "&". For example, kind "card" and file "a b.jpg" give
			// /upload?kind=card&uid=...&name=a+b.jpg&json=... with the file as the POST body.
			return new JSONObject(request(RegularIP.static_ip + "/upload?kind=" + kind + "&uid="
					+ encode(RegularIP.uid) + "&name=" + encode(file.getName()) + params, file));
		} catch (JSONException e) {
			throw AppException.data(e);
		}
	}

	/**
	 * GET the address, or POST the file to it; answers the body of a 200 answer.
	 */
	private static String request(String address, File body) throws AppException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			// Timeouts are 10 s to connect and 20 s for each read; a timeout is an IOException and
			// becomes a network error.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				// The body size is sent up front so the file streams without being buffered in
				// memory.
				conn.setFixedLengthStreamingMode((int) body.length());
				InputStream in = new FileInputStream(body);
				OutputStream out = conn.getOutputStream();
				copy(in, out);
				in.close();
				out.close();
			}
			// Any status other than 200, including redirects, becomes AppException.http with that
			// status.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				throw AppException.http(status);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, bytes);
			in.close();
			// The whole body is gathered in memory, then decoded as UTF-8.
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	private static String encode(String value) {
		try {
			// Null becomes the text "null" before encoding, and spaces become "+". UTF-8 is always
			// supported, so the catch only satisfies the checked exception.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
