/*
 * Helps with app updates: it checks whether an update package has already been downloaded, stores
 * update info, and starts downloads through DownloadAPK. hasDownloadNewVersion looks only at the
 * path built by DownloadAPK.createUpdateVersionFileName.
 */
package com.evreria.miaopin.util;

import android.content.Context;
import android.text.TextUtils;

import com.evreria.miaopin.buisnessrequest.SoftWareUpdateRequest;
import com.evreria.miaopin.buisnessrequest.Softupdate.CheckNewVersionRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;

import java.io.File;

public class AppUpdateUtil {

  private static final IJYBLog logger = JYBLogFactory.getLogger(AppUpdateUtil.class
      .getSimpleName());

  public static boolean hasDownloadNewVersion(Context ctx) {
    File newVersionFile = createNewVersionFile(ctx);
    // True only if a file exists at that path; its contents are not checked.
    return newVersionFile != null && newVersionFile.exists();
  }

  private static File createNewVersionFile(Context ctx) {
    return new File(DownloadAPK.createUpdateVersionFileName(ctx));
  }

  public static void checkNewVersion(final Context ctx) {

  }

  public static void showUpdate(Context ctx, CheckNewVersionRequest.NewVersionBean newVersionInfo) {
    int isForceUpdate = newVersionInfo.updateType;
    // Info is saved under Constants.UPDATE_INFO when updateType is 0 or the URL is null or empty;
    // for example, updateType 1 with a non-empty url saves nothing.
    if (isForceUpdate == 0 || TextUtils.isEmpty(newVersionInfo.url)) {
      FileUtils.saveString(Constants.UPDATE_INFO, newVersionInfo.toString());
    }

  }

  public static void doDownloadNewVersion(Context ctx, SoftWareUpdateRequest.UpdateBean newVersionInfo) {

    // Each call builds its own DownloadAPK and starts it right away.
    DownloadAPK downloadAPK = new DownloadAPK(ctx, newVersionInfo);
    downloadAPK.downLoadFile();

  }
  public static void downloadAPK(Context ctx,String url){

    DownloadAPK downloadAPK = new DownloadAPK(ctx, url);
    downloadAPK.downLoadFile();

  }

}
