/*
 * Finds a path's file extension.
 */
package com.eldefen.zyexperts.common;

import com.eldefen.zyexperts.util.StringUtils;

public class FileUtils {
	/**
	 * 文件扩展名（最后一个点之后的部分），没有时返回""
	 */
	public static String getFileFormat(String path) {
		if (StringUtils.isEmpty(path)) {
			return "";
		}
		int point = path.lastIndexOf('.');
		// Dots in a directory name or the lack of a dot give "": "/a.b/file" gives "" and
		// "/x/p.jpg" gives "jpg".
		return point <= path.lastIndexOf('/') ? "" : path.substring(point + 1);
	}
}
