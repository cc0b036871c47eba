/*
 * Holds a shop's image, account and name, plus its products on sale with id, text, distribution
 * mode, pending sale time, link, picture and price.
 */
package com.evreria.miaopin.model;

import java.util.List;

public class UserShopData extends BaseObject {
	public ShopInfo shopInfo;
	public List<OnSellProduct> onSellProducts;

	public class ShopInfo {
		public String shopImage;
		public String account;
		public String shopName;
	}

	public class OnSellProduct extends BaseObject {
		/**
		 * productId is a String here, while UserShopInfo.OnSellProducts keeps it as an int.
		 */
		public String productId;
		public String productDescription;
		public String productName;
		public String distributionMode;
		public String productPendingSellTime;
		public String productLink;
		public String productPicture;
		public String productPrice;
	}
}
