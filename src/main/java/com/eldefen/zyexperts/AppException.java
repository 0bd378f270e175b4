/*
 * Wraps every failure from the server calls into one checked exception that carries a string
 * resource and a status code. makeToast later shows that message to the user.
 */
package com.eldefen.zyexperts;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketException;

/**
 * 与服务器通信的异常：连不上服务器、服务器返回错误状态、数据读写出错
 */
public class AppException extends Exception {
	private final int messageId;
	private final int code;

	/**
	 * messageId is a string resource that takes code as its format argument in makeToast.
	 */
	private AppException(int messageId, int code, Exception cause) {
		super(cause);
		this.messageId = messageId;
		this.code = code;
	}

	/** 服务器返回的状态码不是200 */
	public static AppException http(int code) {
		// The status is kept so that, for example, a 404 answer can be shown with 404 filled into
		// the message.
		return new AppException(R.string.http_status_code_error, code, null);
	}

	/** 连不上服务器，或读写数据出错 */
	public static AppException network(IOException e) {
		// A SocketException gets its own message and every other IOException gets the general
		// read/write message; both keep code 0 and the cause.
		return new AppException(e instanceof SocketException ? R.string.socket_exception_error
				: R.string.io_exception_error, 0, e);
	}

	/** 数据格式出错 */
	public static AppException data(Exception e) {
		return new AppException(R.string.io_exception_error, 0, e);
	}

	// 提示错误信息
	public void makeToast(Context context) {
		Toast.makeText(context, context.getString(messageId, code),
				Toast.LENGTH_LONG).show();
	}
}
