/*
 * Downloads an APK over HTTP on a background thread, shows its progress in a custom notification
 * and then launches the system package installer. downLoadFile checks the URL and free space,
 * records the URL in a static set shared by all instances, and starts a thread running downLoad.
 * That thread posts messages to a Handler built in the constructor, which installs the file and
 * clears the URL from the set on the constructing thread. Whether update info was passed decides
 * storage: without it, an external-storage folder and a timestamped name; with it, the app's files
 * directory and a fixed name.
 */
package com.evreria.miaopin.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.buisnessrequest.SoftWareUpdateRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadAPK {
	private static final IJYBLog logger = JYBLogFactory.getLogger("download");

	/** 每读取50次数据，更新一次进度 **/
	private static final int STEP = 50;
	/** 暂时只用于控制不会重复下载同一个下载地址 **/
	private static Set<String> mDownloadingUrls = new HashSet<String>();
	/**
	 * Message codes for DownloadHandler: MESSAGE_SAVED starts installation, MESSAGE_DOWNLOADED
	 * frees the URL for another download.
	 */
	private static final int MESSAGE_SAVED = 100;
	private static final int MESSAGE_DOWNLOADED = 101;
	private static final String INSTALL_ACTION = "com.bixude.todayonsale.downloadpak.intall";

	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private Context mContext;
	private int mNotifyID; // notification的id
	private String mUrl;
	private String mDescription;
	private String mFileName;
	private Handler mHandler;
	/**
	 * Non-null selects update mode: internal files directory, fixed file name, and a copy step
	 * before install.
	 */
	private SoftWareUpdateRequest.UpdateBean mNewVersionInfo; 
	
	public DownloadAPK(Context context, SoftWareUpdateRequest.UpdateBean newVersionInfo){
		this(context, newVersionInfo.downloadUrl, 
				context.getString(R.string.app_update), newVersionInfo);
	}
	
	public DownloadAPK(Context context,String url){
		mUrl = url;
		mContext = context;
		// The handler binds to the looper of the thread running the constructor, so installAPK and
		// the set cleanup run there; construct it on a thread with a looper, such as the main
		// thread.
		mHandler = new DownloadHandler();
		// The low 32 bits of the clock, made positive, so instances created at different moments
		// get separate notifications that can be updated and cancelled by this id.
		mNotifyID = Math.abs((int) System.currentTimeMillis());
		mFileName = "android_" + System.currentTimeMillis() + ".apk";
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification(
				android.R.drawable.stat_sys_download, "正在下载",
				1l);
		// 点击通知后自动清除
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 自定notification内容
		RemoteViews content = new RemoteViews(mContext.getPackageName(),
				R.layout.download_notification);
		content.setProgressBar(R.id.progress_bar, 100, 0, false);
		content.setTextViewText(R.id.progress_text, 0 + "%");
		content.setTextViewText(R.id.title, "title");
		content.setTextViewText(R.id.description, "妙店下载中");
		mNotification.contentView = content;
		mNotification.contentView.setImageViewResource(R.id.appIcon,
				R.drawable.jyb_logo);
		Intent intent = new Intent();
		intent.setAction(INSTALL_ACTION);
		intent.putExtra("filename", mFileName);
		// The broadcast carries the file name; with request code 0 and FLAG_UPDATE_CURRENT, every
		// instance shares one PendingIntent, so the most recent instance's extra replaces earlier
		// ones.
		PendingIntent contentItent = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentItent;
	}
	
	/**初始化下载方法*/
	public DownloadAPK(Context context, String url, String description,
					   SoftWareUpdateRequest.UpdateBean newVersionInfo) {
		mUrl = url;
		mDescription = description;
		mContext = context;
		mNewVersionInfo = newVersionInfo;
		mHandler = new DownloadHandler();
		mNotifyID = Math.abs((int) System.currentTimeMillis());
		// The fixed name lets createUpdateVersionFileName locate the update file; the timestamped
		// form android_<millis>.apk is what checkAndDeleteOldFile parses to age files.
		mFileName = newVersionInfo != null ? "LightInTheBox.apk" : "android_" + System.currentTimeMillis() + ".apk";
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification(
				android.R.drawable.stat_sys_download, "正在下载",
				1l);
		// 点击通知后自动清除
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		if (TextUtils.isEmpty(mDescription)) {
			mDescription = context.getString(R.string.app_update);
		}
		// 自定notification内容
		RemoteViews content = new RemoteViews(mContext.getPackageName(),
				R.layout.download_notification);
		content.setProgressBar(R.id.progress_bar, 100, 0, false);
		content.setTextViewText(R.id.progress_text, 0 + "%");
		content.setTextViewText(R.id.title, "title");
		content.setTextViewText(R.id.description, mDescription);
		mNotification.contentView = content;
		mNotification.contentView.setImageViewResource(R.id.appIcon,
				R.drawable.app_logo);
		Intent intent = new Intent();
		intent.setAction(INSTALL_ACTION);
		intent.putExtra("filename", mFileName);
		PendingIntent contentItent = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentItent;
	}

	/** 下载文件 **/
	public void downLoadFile() {
		if (!checkEnviorment()) {
			return;
		}
		// The URL stays in the shared set until the handler receives MESSAGE_DOWNLOADED.
		mDownloadingUrls.add(mUrl);
		// Network and file IO stay off the calling thread; only the result is handed back through
		// mHandler.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean saved = downLoad(mUrl);
				if (saved) {
					// Sent after downLoad has already queued MESSAGE_DOWNLOADED, so the URL is
					// released before installation starts.
					mHandler.sendEmptyMessage(MESSAGE_SAVED);
				}
				
				// 下载完成后，清理apk缓存文件
				deleteOldFile();
			}
		});
		thread.start();
	}

	/** 检查下载地址和存储空间 **/
	private boolean checkEnviorment() {
		// Rejects an empty URL or one already in the shared set, so a second call for the same URL
		// while a download runs does nothing.
		if (TextUtils.isEmpty(mUrl) || mDownloadingUrls.contains(mUrl)) {
			// 无效的下载，或者正在下载中
			return false;
		}
		//如果是升级到外存上
		if(mNewVersionInfo == null && !FileUtils.isSdcardReady()){
			// External mode needs a mounted card; update mode skips this test because it writes to
			// internal storage.
			Toast.makeText(mContext, "SD card not mounted", Toast.LENGTH_SHORT).show();
		}else{
		// 检查sd卡空间是否足够
			File internetPath = new File(getRootPath());
			if (!internetPath.exists()) {
				internetPath.mkdirs();
			}
			File rootPath;
			if(mNewVersionInfo == null){
				rootPath = Environment.getExternalStorageDirectory();
			}else{
				rootPath = mContext.getFilesDir();
			}
			// Free space is measured on the volume that getRootPath resolves to, and at least 1
			// MiB is required: 256 free blocks of 4096 bytes give exactly 1,048,576 and pass,
			// while 255 blocks fail.
			StatFs sf = new StatFs(rootPath.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			if (blockSize * availCount < 1048576) {
				Toast.makeText(mContext, "not enough space", Toast.LENGTH_SHORT).show();
			}else{
				return true;
			}
		}
		return false;
	}

	/** 开始下载 **/
	private boolean downLoad(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// 先删除旧文件
		File oldFile = new File(getRootPath(), mFileName);
		if (oldFile.exists()) {
			oldFile.delete();
		}
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			int code = response.getStatusLine().getStatusCode();
			if (code != HttpStatus.SC_OK) {
				// 服务器返回的code非200时
				logger.e("download apk[" + url + "] error，response code："
						+ code);
				return false;
			}
			is = entity.getContent();
			long total = entity.getContentLength();
			long len = 0;
			int cycle = 0;
			int c = 0;
			byte buf[] = new byte[8192];
			baos = new ByteArrayOutputStream();
			while ((c = is.read(buf)) > 0) {
				// 如果baos大小超过1M，直接保存在闪存中
				baos.write(buf, 0, c);
				// Memory use stays near 1 MiB: once the buffer passes that size it is handed to
				// FileUtils.saveFile and replaced with an empty one, and the remainder is saved
				// after the loop.
				if (baos.size() > 1048576) {
					FileUtils.saveFile(getRootPath(), mFileName,
							baos.toByteArray(), true);
					baos.close();
					baos = new ByteArrayOutputStream();
				}
				len += c;
				// Progress is redrawn on the 1st, 51st, 101st read and so on; with 51 full reads
				// of 8192 bytes, len is 417,792, which for a 2,000,000-byte body shows 20%.
				if (cycle++ % STEP == 0) {
					int value = (int) (len * 100.0F / total);
					mNotification.contentView.setProgressBar(R.id.progress_bar,
							100, value, false);
					mNotification.contentView.setTextViewText(
							R.id.progress_text, value + "%");
					mNotificationManager.notify(mNotifyID, mNotification);
				}
			}
			// 将byte数组综合写入磁盘
			FileUtils.saveFile(getRootPath(), mFileName, baos.toByteArray(),
					true);
			mNotification.contentView.setProgressBar(R.id.progress_bar, 100,
					100, false);
			mNotification.contentView.setTextViewText(R.id.progress_text,
					100 + "%");

			mNotification.contentView.setTextViewText(R.id.description,
					"下载完成");
			// The done icon and 100% mark completion; the notification stays until tapped or
			// cancelled by installAPK.
			mNotification.icon = android.R.drawable.stat_sys_download_done;
			mNotificationManager.notify(mNotifyID, mNotification);
			mHandler.sendEmptyMessage(MESSAGE_DOWNLOADED);
			return true;
		} catch (Exception e) {
			// On any exception the partial file is removed and the progress notification
			// cancelled; control then falls through to send MESSAGE_DOWNLOADED and return false.
			logger.e("download apk file error", e);
			// 下载出现问题，当前文件不能用，删除
			File file = new File(getRootPath(), mFileName);
			if (file.exists()) {
				file.delete();
			}
			mNotificationManager.cancel(mNotifyID);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception ex) {
				}
			}
		}
		mHandler.sendEmptyMessage(MESSAGE_DOWNLOADED);
		return false;
	}

	/**
	 * 所有apk的保存路径
	 */
	private String getRootPath() {
		String rootPath = FileUtils.getSdcardRoot() + File.separator+ "miaopin" 
					+ File.separator + "apk";
		// Update mode replaces the external path with files/apk in internal storage, matching the
		// volume checked in checkEnviorment.
		if(mNewVersionInfo != null){
			rootPath = mContext.getFilesDir().getAbsolutePath()+File.separator+"apk";
		}
		return rootPath;
	}

	/**
	 * 安装apk文件
	 */
	private void installAPK() {
		try {
			// Removes the progress notification before handing off to the installer.
			mNotificationManager.cancel(mNotifyID);
			File file = new File(getRootPath() + File.separator + mFileName);
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				// In update mode the download is copied to the files directory under the fixed
				// name and then deleted, and the installer gets that copy's path, the same one
				// createUpdateVersionFileName returns.
				if(mNewVersionInfo != null){
					readToMemory(file);
					uri = Uri.fromFile(new File(mContext.getFilesDir()+File.separator+"LightInTheBox.apk"));
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				mContext.startActivity(intent);
			} else {
				// 下载失败，文件不存在
				if (file.exists()) {
					file.delete();
				}
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			logger.e("install download apk file error", ex);
		}

	}
	
	/**
	 * Copies in 8 KiB blocks, then deletes the source; exceptions propagate to installAPK, which
	 * logs them.
	 */
	private void readToMemory(File file) throws Exception{
		if(file.exists()){
			// 将文件复制到应用内部存储，供安装程序读取
			FileOutputStream fos = mContext.openFileOutput("LightInTheBox.apk", Context.MODE_WORLD_READABLE);
			FileInputStream in = new FileInputStream(file);
			byte[] buff = new byte[1024*8];
			int readed = 0;
			while((readed = in.read(buff)) > 0){
				fos.write(buff, 0, readed);
			}
			fos.flush();
			fos.close();
			in.close();
			file.delete();
		}
	}
	
	/**母包更新文件名*/
	public static String createUpdateVersionFileName(Context context){
		return context.getFilesDir().getAbsolutePath() + File.separator + 
					"LightInTheBox.apk";
	}

	/**
	 * MESSAGE_SAVED starts installation; MESSAGE_DOWNLOADED removes mUrl from the shared set so
	 * that URL can be downloaded again.
	 */
	private class DownloadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SAVED:
				installAPK();
				break;
			case MESSAGE_DOWNLOADED:
				mDownloadingUrls.remove(mUrl);
				break;
			}
		}

	}

	/** 删除过期apk安装包 **/
	private void deleteOldFile() {
		// Runs on the download thread after each attempt and checks every entry in the apk folder.
		String root = getRootPath();
		File rootFile = new File(root);
		if (rootFile != null && rootFile.exists()) {
			String[] fileNames = rootFile.list();
			for (int i = 0; i < fileNames.length; i++) {
				checkAndDeleteOldFile(fileNames[i]);
			}
		}
	}

	private void checkAndDeleteOldFile(String fileName) {
		if (fileName.endsWith(".apk")){
			try {
				if (!TextUtils.isEmpty(fileName)) {
					// Strips the android_ prefix and .apk suffix, so android_1000.apk becomes
					// 1000; the fixed update name doesn't parse as a number, so the empty catch
					// skips it and it is never aged out here.
					String tempStr = fileName.replaceAll("^android_|\\.apk$", "");
					long date = Long.parseLong(tempStr);
					// Seven days is 604,800,000 ms, which still fits in int arithmetic.
					if (System.currentTimeMillis() - date > 7 * 24 * 60 * 60 * 1000) {
						// 7天自动过期
						File file = new File(getRootPath(), fileName);
						if (file.exists()) {
							file.delete();
							logger.e("has delete a older file");
						}
					}
				}
			} catch (Exception ex){}
		}
	}
}
