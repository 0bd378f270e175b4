/*
 * Stand-in for BeeCloud's BCPay (a payment service, not rebuilt): it pays nothing. Every payment
 * request answers through its callback as unpaid, FAIL, since no payment service is reachable,
 * and there is no WeChat on this phone. Only a test's own call to setResult gives another answer.
 */
package cn.beecloud;

import android.content.Context;

import java.util.Map;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

public class BCPay {
	private static String result = BCPayResult.RESULT_FAIL;
	private static BCPay instance;

	/** For tests only: the result that later payment requests answer with. */
	public static void setResult(String answer) {
		result = answer;
	}

	public static String initWechatPay(Context context, String wechatAppId) {
		return null;
	}

	public static boolean isWXAppInstalledAndSupported() {
		return false;
	}

	public static boolean isWXPaySupported() {
		return false;
	}

	public static synchronized BCPay getInstance(Context context) {
		if (instance == null) {
			instance = new BCPay();
		}
		return instance;
	}

	public void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
			Map<String, String> optional, BCCallback callback) {
		// Calls the callback at once on the caller's thread, while the BeeCloud SDK's async
		// requests work off the calling thread.
		callback.done(answer());
	}

	public void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
			Map<String, String> optional, BCCallback callback) {
		callback.done(answer());
	}

	private static BCPayResult answer() {
		if (BCPayResult.RESULT_FAIL.equals(result)) {
			return new BCPayResult(result, -1, "FAIL_NETWORK_ISSUE",
					"no payment service is reachable from this phone");
		}
		return new BCPayResult(result, 0, result, "");
	}

	public static void clear() {
		instance = null;
	}

	public static void detachWechat() {
	}
}
