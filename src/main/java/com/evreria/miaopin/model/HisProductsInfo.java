/*
 * Holds a list of product items with description, ids, link, name, picture, a price as a String,
 * distribution mode, and like status and count.
 */
package com.evreria.miaopin.model;

import java.util.ArrayList;

public class HisProductsInfo extends BaseObject {

	public ArrayList<HisProductsItem> hisProducts;
	
	public class HisProductsItem extends BaseObject{
		public String productDescription;
		public int productId;
		public int shopwebId;
		public String productLink;
		public String productName;
		public String productPicture;
		public String productPrice;
		public String distributionMode;
		public int likeStatus;
		public int likeNumber;
	}
}
