/*
 * Maps image Uris to file paths and decodes downscaled bitmaps. The path helpers return an empty
 * string instead of null when no path is found, and loadImgThumbnail reads the image size before
 * the real decode.
 */
package com.eldefen.zyexperts.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtils {

	/**
	 * 非标准Uri（file://或存储路径）的文件路径，其它Uri返回""
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri mUri) {
		String scheme = mUri.getScheme();
		if (scheme == null || scheme.equals("file")) {
			return mUri.getPath();
		}
		return "";
	}

	/**
	 * 媒体库Uri对应的文件路径
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return "";
		}
		try {
			// Only the DATA column is requested, so the path is column 0 of the first row. No rows
			// gives "", and finally closes the cursor either way.
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	/**
	 * 按约w x h的大小解码图片，无法解码时返回null
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// w and h must be positive because they are integer divisors. Taking the smaller ratio
		// keeps both sides at or above the request: 1000x800 asked for 200x200 gives min(5, 4) =
		// 4, about 250x200. A source smaller than the request stays at 1.
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / w, opts.outHeight / h));
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, opts);
	}
}
