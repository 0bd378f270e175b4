/*
 * Stand-in for the JPush push client (not served by any registry here): only the member the app
 * calls. A device that has not registered with the push service has the empty registration id,
 * which is what this stand-in always answers.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static String getRegistrationID(Context context) {
		return "";
	}
}
