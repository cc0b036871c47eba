/*
 * A user profile with type, nickname, verification and report status, avatar, trial and like
 * counts, points, labels, and lists of products and ProbationReport entries.
 */
package com.evreria.miaopin.model;

import java.util.ArrayList;
import java.util.List;

public class OtherUserInfo extends BaseObject {

	public int userType;
	public String nickName;
	public int identityStatus;// 认证状态
	public int reportStatus;// 全部完成与非完成状态数量
	public String headImgUrl;
	public int probationNum;// 试用数
	public int likedNum;// 喜欢数
	public String authenticateName;
	public int integral;
	public ArrayList<String> labels;
	public List<Product> hisProducts;
	public ArrayList<ProbationReport> hisProbations;

	/**
	 * Product keeps productPrice as an int, while HisProductsInfo's item keeps it as a String.
	 */
	public class Product extends BaseObject {
		public String productDescription;
		public int productId;
		public int shopwebId;
		public String productLink;
		public String productName;
		public String productPicture;
		public int productPrice;
		public String shopImage;
		public String shopName;
		public int likeStatus;
		public int likeNumber;
	}

}
