/*
 * Holds the product entries for the shop. Each entry has a picture, text, price, address, like
 * data, shop and keeper details, a city and ids.
 */
package com.evreria.miaopin.model;

import java.util.List;

/**
 * 产品数据实体类模型, 商店里面展现的模型数据
 * 
 */
public class ProductData {

	/**
	 * ProductInfo extends BaseObject, but the outer ProductData does not. As a non-static inner
	 * class, ProductInfo needs a ProductData instance to be created.
	 */
	public class ProductInfo extends BaseObject {

		public String productPicture;// 图片
		public String productName;// 标题
		public String productDescription;// 描述
		public String productPrice;// 价格
		public String productAddress;// 地址
		public int likeNumber;// 喜欢数量
		public String productLink;// 产品连接
		public int likeStatus;// 是否喜欢， 0为不喜欢，其他为
		public String shopName;// 商店名字
		public String sealPicture;
		public String shopkeeperHeadImage;
		public String cityName;
		public int shopwebId;
		public int productId;
		public int userId;
		public int activityProduct;

	}

	public List<ProductInfo> products;

}
