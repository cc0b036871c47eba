/*
 * Holds app-wide settings in one private SharedPreferences file and writes raw bytes to files. It
 * depends on AppUtil.getAppContext being ready.
 */
package com.evreria.miaopin.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * 本地存储：基于 SharedPreferences 的静态键值存储（从 Application.onCreate 起可用），以及写文件。
 */
public class FileUtils {
	private static final String PREFS_NAME = "miaopin";

	/**
	 * Every accessor asks for the same named file; Android returns one shared instance per name,
	 * so reads see earlier writes.
	 */
	private static SharedPreferences prefs() {
		return AppUtil.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static void saveString(String key, String value) {
		// commit writes to disk before it returns, on the calling thread.
		prefs().edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public static void saveBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public static void saveInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static void removeKey(String key) {
		prefs().edit().remove(key).commit();
	}

	public static String getTip(Context context) {
		return "努力加载中……";
	}

	public static boolean isSdcardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSdcardRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Creates the folder when missing. With append, data goes after the existing bytes; otherwise
	 * the file is replaced. The stream is closed even when the write throws.
	 */
	public static void saveFile(String dir, String fileName, byte[] data, boolean append) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(folder, fileName), append);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
