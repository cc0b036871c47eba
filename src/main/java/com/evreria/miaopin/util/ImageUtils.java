/*
 * Decodes pictures from file paths to fit a size limit, by sampling down in powers of two. The
 * decodeInto path also saves a JPEG copy into one of two cache folders and returns the three forms
 * in a ProductImageInfo. The limit is halved when the caller reports little free memory. Files
 * already under the app's cache dir are reused as they are. The folders are deleted wholesale by
 * AppUtil.clearPicCache.
 */
package com.evreria.miaopin.util;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evreria.miaopin.model.ProductImageInfo;

/**
 * Decodes picked pictures at a bounded size and keeps compressed copies for upload in a picture
 * cache under the app's cache dir: "report_pic/probationId" for a report draft (deleted by
 * AppUtil.clearPicCache(Context, probationId) after publish) and "pic_cache" for other pictures
 * (AppUtil.clearPicCache(Context)).
 */
public class ImageUtils {

	/** Longest side of a decoded picture; half of it when little memory is free. */
	private static final int MAX_SIDE = 1280;

	/** The cache dir of a report draft's pictures, or of the other pictures when probationId is null. */
	public static File getPicCacheDir(Context context, String probationId) {
		File root = context.getCacheDir();
		// The app's cache dir is private storage, which is why the pictures need no cleanup by the
		// user.
		return probationId == null ? new File(root, "pic_cache") : new File(new File(root, "report_pic"), probationId);
	}

	/** Decodes a picture at most MAX_SIDE on its longest side; null if it can't be read. */
	public static Bitmap decodeBitmap2(String path) {
		return decode(path, MAX_SIDE);
	}

	/** Decodes a picture and saves a compressed copy in the "pic_cache" dir. */
	public static ProductImageInfo decodeBitmap3(Context context, String path, long availMemMB) {
		return decodeInto(context, path, availMemMB, getPicCacheDir(context, null));
	}

	/**
	 * Decodes a report picture and saves a compressed copy in the draft's cache dir. Never null:
	 * a picture that can't be read gives a null bitmap, an empty localPath and the path as
	 * bigPicPath. A picture already in the picture cache is not copied again.
	 */
	public static ProductImageInfo decodeBitmapReport(Context context, String path, long availMemMB, String probationId) {
		return decodeInto(context, path, availMemMB, getPicCacheDir(context, probationId));
	}

	private static ProductImageInfo decodeInto(Context context, String path, long availMemMB, File dir) {
		ProductImageInfo info = new ProductImageInfo();
		info.localPath = "";
		info.bigPicPath = path;
		// A negative availMemMB counts as unknown and keeps the full 1280; 0 to 49 MB lowers the
		// limit to 640.
		int maxSide = (availMemMB >= 0 && availMemMB < 50) ? MAX_SIDE / 2 : MAX_SIDE;
		info.bitmap = decode(path, maxSide);
		if (info.bitmap == null) {
			return info;
		}
		// Matches any file under the app's cache dir, not only the target folder, so a picture
		// already cached elsewhere is reused as it is.
		if (path.startsWith(context.getCacheDir().getAbsolutePath() + File.separator)) {
			info.localPath = path;
			return info;
		}
		dir.mkdirs();
		// The millisecond time plus the hash of the file name keep names apart; a negative hash
		// puts a "-" into the name.
		File out = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName().hashCode() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			// Quality 80. localPath is set only after compress returns, so an exception leaves it
			// "" while the bitmap is still returned.
			info.bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			info.localPath = out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return info;
	}

	private static Bitmap decode(String path, int maxSide) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first pass reads only the size, with no pixels allocated; a file that is not an
		// image gives nonpositive sizes and null.
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample until the longest side fits: 4000x3000 at limit 1280 tries 4000, then
		// 2000, then 1000, so the sample is 4 and the result is 1000x750.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		// Fresh options clear inJustDecodeBounds, so this second pass decodes the pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
