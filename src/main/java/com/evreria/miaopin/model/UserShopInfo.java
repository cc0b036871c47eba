/*
 * Holds products on sale and the shop's profile. Each product has ids, text, distribution mode,
 * pending and actual sale times, a link, a picture and a price.
 */
package com.evreria.miaopin.model;

import java.util.ArrayList;

/**
 * 上架成功的商品
 */
public class UserShopInfo extends BaseObject {

	public ArrayList<OnSellProducts> sellingProducts;
	public ShopInfo shopInfo;

	/**
	 * Static, so it can be created without a UserShopInfo. ShopInfo is a non-static inner class
	 * and needs an enclosing instance.
	 */
	public static class OnSellProducts extends BaseObject {
		public int productId;
		public String productDescription;
		public String productName;
		public String distributionMode;
		public String productPendingSellTime;
		public String productLink;
		public String productPicture;
		public String productSellTime;
		public int productReviewId;
		public String productPrice;
	}

	/**
	 * This class adds shopwebId and companyId compared with UserShopData.ShopInfo, and is a
	 * separate class with the same simple name.
	 */
	public class ShopInfo {
		public String shopwebId;
		public String shopImage;
		public String account;
		public String companyId;
		public String shopName;
	}
}
