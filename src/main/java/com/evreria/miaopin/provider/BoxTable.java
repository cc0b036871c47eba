/*
 * Declares the content provider contract for history records: one authority string, the base URI
 * built from it, and the history table's name, column names and content URI. The column class also
 * inherits the _ID and _COUNT names from BaseColumns.
 */
package com.evreria.miaopin.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class BoxTable {

	private BoxTable() { };

	public static final String AUTHORITY = "com.evreria.jinyuanbao";
	/**
	 * Every table URI is built from this value, so changing AUTHORITY moves all of them together.
	 */
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	//历史
	public static final class HistoryTable implements BaseColumns {
		public static final String TABLE_NAME = "history";
		public static final String IMAGE_URL = "image_url";
		public static final String PRODUCT_ID = "product_id";
		public static final String PRODUCT_NAME = "product_name";
		public static final String PRODUCT_SALE_PRICE = "product_price";
		public static final String PRODUCT__ORIGNAL_PRICE = "product_orignal_price";
		public static final String PRODUCT_CURRENCY = "product_currency";
		public static final String PRODUCT_AUTO_POST = "product_auto_post";
		public static final String PRODUCT_FREE_SHIP = "product_free_ship";
		public static final String PRODUCT_REVIEW_COUNT = "product_review_count";
		public static final String PRODUCT_SCORE = "product_score";
		public static final String PRODUCT_FAV_COUNT = "product_favorite_count";

		public static final String PRODUCT_SAVE_PRICE = "product_save_price";
		/**
		 * Resolves to the authority URI followed by "/history", so the last path segment always
		 * matches TABLE_NAME.
		 */
		public static final Uri CONTENT_URI = Uri.parse(AUTHORITY_URI
				+ "/" + TABLE_NAME);
	}

}
