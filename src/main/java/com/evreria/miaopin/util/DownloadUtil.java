/*
 * Static entry point that rejects an empty URL with a toast and otherwise starts an
 * external-storage download through DownloadAPK.
 */
package com.evreria.miaopin.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;

public class DownloadUtil {
	private static final IJYBLog logger = JYBLogFactory.getLogger("download");
	private DownloadUtil(){}
	
	public static void downloadAPK(Context context,String downLoadUrl, String updateMessage) {
		if (TextUtils.isEmpty(downLoadUrl)) {
			Toast.makeText(AppUtil.getAppContext().getApplicationContext(), "对不起，下载失败，无效的下载链接", Toast.LENGTH_SHORT).show();
			return;
		}
		logger.d("start to download apk：" + downLoadUrl);
		// Null update info selects the external folder and a timestamped name; an empty
		// updateMessage falls back to the app_update string.
		DownloadAPK downloadTask = new DownloadAPK(context,downLoadUrl,updateMessage, null);
		downloadTask.downLoadFile();
		return;
	}
}
