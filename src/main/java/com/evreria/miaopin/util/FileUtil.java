/*
 * Passes a caller through to FileUtils.getTip, so both classes return the same loading text.
 */
package com.evreria.miaopin.util;

import android.content.Context;

/**
 * 加载提示文字（与 FileUtils.getTip 相同）。
 */
public class FileUtil {

	public static String getTip(Context context) {
		return FileUtils.getTip(context);
	}
}
