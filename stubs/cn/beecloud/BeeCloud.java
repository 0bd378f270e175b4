/*
 * Stand-in for the BeeCloud payment SDK (not served by any registry here, and not rebuilt): it
 * only keeps the app id and secret it is given.
 */
package cn.beecloud;

public class BeeCloud {
	static String appId;
	static String appSecret;

	public static void setAppIdAndSecret(String appId, String appSecret) {
		BeeCloud.appId = appId;
		BeeCloud.appSecret = appSecret;
	}
}
