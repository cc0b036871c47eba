/*
 * Holds the featured trial products and their banners. Each product lists a cover, ids, a title
 * and user avatar entries.
 */
package com.evreria.miaopin.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 试用精品
 * 
 */
public class FineGoods extends BaseObject {

	public ArrayList<FineGoodsItem> betterProducts;
	public List<Banner> banners;

	/**
	 * Unlike FineGoodsItem and HeadImg, Banner is a non-static inner class, so it needs an
	 * enclosing FineGoods instance. It does not extend BaseObject.
	 */
	public class Banner {
		public String bannString;
		public String bannerLink;
		public String bannerPicture;
	}

	public static class FineGoodsItem extends BaseObject {
		public String coverPicture;
		public String probationId;
		public String probationTitle;
		public ArrayList<HeadImg> headImgUrls;
		public String productId;
	}

	public static class HeadImg {
		public String headImage;
		public String userId;
	}
}
