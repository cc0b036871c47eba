/*
 * Receives a broadcast that names a file in its "filename" extra. When that file exists in the
 * app's internal files directory, it launches the system package installer on it. onReceive and
 * installAPK both build the path through getFilePath, so the file that is checked and the file
 * that is installed are the same.
 */
package com.evreria.miaopin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;

import java.io.File;

public class PackageIntallBroadcast extends BroadcastReceiver {

    private static final IJYBLog logger = JYBLogFactory
            .getLogger("download");

    @Override
    public void onReceive(Context context, Intent intent) {
        String fileName = intent.getStringExtra("filename");
        // A missing or empty extra ends the broadcast with no action.
        if (!TextUtils.isEmpty(fileName)) {
            String filePath = getFilePath(context);
            File data=new File(filePath+File.separator+fileName);
            if (data!=null && data.exists()){
                installAPK(context,fileName);
            }
        }
    }

    /**
     * 安装下载的apk
     * @param context
     */
    private void installAPK(Context context,String name) {
        // Any failure to start the installer, such as no activity for the intent, is logged and
        // swallowed.
        try {
            String fileName=getFilePath(context)+File.separator+name;
            Uri uri = Uri.fromFile(new File(fileName));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // a receiver has no task of its own to start the installer in
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            logger.e("install download apk file error", e);
        }
    }

    /**
     * Base directory for both the existence check and the install URI; the file name is appended
     * after a separator.
     */
    private String getFilePath(Context context){
        return context.getFilesDir().getAbsolutePath();
    }
}
