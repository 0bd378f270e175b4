/*
 * Small working replacement for xUtils' BitmapUtils (xUtils is not served by any registry here):
 * display loads the picture at an http(s) address or a local path off the main thread and shows
 * it in the ImageView.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {
	private final Handler main = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
	}

	/**
	 * Only an ImageView works here and nothing is cached, whereas xUtils' BitmapUtils caches
	 * pictures and sets them as the background of other views.
	 */
	public void display(final View container, final String uri) {
		new Thread() {
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap != null) {
					main.post(new Runnable() {
						public void run() {
							((ImageView) container).setImageBitmap(bitmap);
						}
					});
				}
			}
		}.start();
	}

	private static Bitmap load(String uri) {
		if (uri == null) {
			return null;
		}
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return BitmapFactory.decodeFile(uri);
		}
		try {
			InputStream in = new URL(uri).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
