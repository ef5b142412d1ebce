/*
 * Turns a Uri returned by a file chooser into a local file path. A file Uri gives its path
 * directly, and a content Uri gives its _data column when that column holds a value. Otherwise the
 * content is copied into the attachment cache folder under its display name and the copy's path is
 * returned. An unknown scheme or a failed copy gives null.
 */
package com.ixvoro.lvyeyuan.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：选择文件返回的 Uri 转成本地路径
 */
public class FileUtils {

	/**
	 * file:// 取其路径；content:// 有 _data 列时取该列，否则把内容复制到附件缓存目录再返回副本路径；
	 * 取不到返回 null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		String name = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int data = cursor.getColumnIndex("_data");
				// A _data column that exists but holds null falls through to the copy below.
				if (data >= 0 && cursor.getString(data) != null) {
					return cursor.getString(data);
				}
				int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (display >= 0) {
					name = cursor.getString(display);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (name == null) {
			// Without a display name, the Uri's last path segment names the copy.
			name = uri.getLastPathSegment();
		}
		// new File(name).getName() strips any directory part, so a name like a/b.pdf is written as
		// b.pdf in the cache folder. An existing file with that name is overwritten.
		File copy = new File(CommonClass.getCacheFilesPath(), new File(name).getName());
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(copy);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			return copy.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
