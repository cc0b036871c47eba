/*
 * Carries one picked picture through ImageUtils and upload code, in three forms: a bitmap for
 * display, a cached compressed copy and the upload source path.
 */
package com.evreria.miaopin.model;

import android.graphics.Bitmap;

/**
 * A picture picked for upload: the downsampled bitmap to show, the compressed copy saved in the
 * picture cache (localPath) and the larger picture to upload (bigPicPath).
 */
public class ProductImageInfo {
	public Bitmap bitmap;
	public String localPath;
	public String bigPicPath;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getBigPicPath() {
		return bigPicPath;
	}
}
