/*
 * Holds warehouse products, each with description, ids, link, name, picture, a price as a String,
 * losePassReason, distribution mode, and a review id and status.
 */
package com.evreria.miaopin.model;

import java.util.ArrayList;

public class ShangjiaProduct extends BaseObject {

	public ArrayList<ShangjiaProductItem> warehouseProducts;
	
	public class ShangjiaProductItem extends BaseObject{
		public String productDescription;
		public int productId;
		public String productLink;
		public String productName;
		public String productPicture;
		public String productPrice;
		public String losePassReason;
		public String distributionMode;
		public int productReviewId;
		public int shopwebId;
		public int reviewStatus;
	}
}
