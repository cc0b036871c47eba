/*
 * One trial item: title, price, ids, group, status flags, pictures, name, publish time,
 * description, detail URL, like data, activity steps, introduction lines, share link and amount.
 */
package com.evreria.miaopin.model;

import java.util.ArrayList;

/**
 * 申请当前试用品
 *
 */
public class TryProductInfo extends BaseObject {

	public String probationTitle;
	/**
	 * probationPrice is a double, while probationAmount is kept as a String.
	 */
	public double probationPrice;
	public int productId;
	public int shopwebId;
	public String groupId;
	public int applyStatus;// 已过期
	public int probationEnd;// 未开始
	public ArrayList<String> probationPicture;// 图片地址
	public String probationName;
	public String publishedTime;// 开始时间
	public String probationDescription;// 描述
	public String productDetailUrl;// 链接
	public int probationLikeNum;
	public ArrayList<ActivityFlow> activityFlow;
	public ArrayList<String> activityInstroduction;
	public String probationStatus;
	public String shareLink;
	public String probationAmount;
	public int likeStatus;

	/**
	 * Static, so it can be created on its own. Each step pairs a time string with a text string.
	 */
	public static class ActivityFlow {
		public String activityTime;// 时间
		public String activityText;// 流程
	}

}
