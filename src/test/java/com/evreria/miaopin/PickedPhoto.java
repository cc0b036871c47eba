/*
 * Supplies a gallery pick for tests. pick writes a 64x48 PNG to a temp file, records its absolute
 * path in the shared static field and registers MediaProvider under the media authority, then
 * returns an image content Uri. Any later query on that authority answers one DATA row holding the
 * recorded path, and call answers a file Uri built from its argument. So pick must run before a
 * query is expected to name a real file.
 */
package com.evreria.miaopin;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Test helper: stands in for the gallery. {@link #pick} writes a small real PNG and answers the
 * content Uri the gallery would return; the media provider maps it back to the file's path
 * (the DATA column the screens read) and answers the media scan a camera picture gets.
 */
public final class PickedPhoto {

	/**
	 * Last file written by pick, read by every MediaProvider query; null until pick has run.
	 */
	private static String path;

	/** A gallery result Uri for a freshly written 64x48 PNG. */
	public static Uri pick() throws Exception {
		File file = File.createTempFile("picked", ".png");
		file.deleteOnExit();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
		path = file.getAbsolutePath();
		install();
		// The trailing id is never read: query answers the same single row for any Uri.
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
	}

	/** Puts the media provider in place (also answers the camera's media scan). */
	public static void install() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	public static class MediaProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {path});
			return c;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The argument is taken as a file path and handed back under EXTRA_STREAM as a file
			// Uri.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg))); // scan_file: the path as arg
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
