/*
 * User center data: profile fields, counts, the user's trial entries, bind and coupon state,
 * delivery address, order counts, one unfinished order and a list of points records.
 */
package com.evreria.miaopin.model;

import java.util.List;

/**
 * 用户中心信息
 * 
 */
public class UserCenterInfo extends BaseObject {

	public int userType;// 用户类型: 0：普通用户; 1:达人
	public String nickName;
	public int identityStatus;// 认证状态
	/**
	 * reportStatus, probationNum and likedNum are Strings here, while OtherUserInfo and
	 * SuccessUser keep them as ints. Copying values between these classes needs a conversion.
	 */
	public String reportStatus;// 全部完成与非完成状态数量
	public String headImgUrl;
	public int messageNum;
	public String probationNum;// 试用数
	public String likedNum;// 喜欢数
	public int integral;
	public String authenticateName;
	public int userBindStatus;
	public List<ProbationInfo> myProbationInfos;
	public String myOrder;
	
	public int bindAccountStatus;
	public int couponStatus;
	public String couponLink;
	public String deliveryAddressDetail;
	public long endTime;
	
	public int myUncompletionOrderNumber;
	public int myAllOrderNumber;
	public int myProductsNumber;
	public int myProbationNum;
	
	/**
	 * Holds a single UncompletionOrder object, not a list.
	 */
	public UncompletionOrder myUncompletionOrders;
	public List<UserIntegrals> userIntegrals;
	/**
	 * 已经审核发货，未收货试用品信息
	 *
	 */
	public class ProbationInfo {
		public String probationId;
		public String coverPicture;
		public String probationName;
		public String expressName;
		public String expressOrderId;
		public int applyStatus;// 申请状态 -1:未通过 0:未审核 1:已通过 2:已发货 3：已完成
		public String applyStatusText;// 试用品状态
		public String applyStatusMsg;// 试用品状态描述
		public int productId;
	}
	
	/**
	 * 未完结订单信息
	 *
	 */
	public class UncompletionOrder{
		public int productId;
		public int orderStatus;
		public int orderId;
		public String orderDetails;
		public String productPicture;
		public String productName;
	}
	
	/**
	 * 用户积分信息
	 *
	 */
	public class UserIntegrals{
		public String userId;
		public String awardTimes;
		public int point;
		public String resourceName;
		public String resourceText;
		/**
		 * A boolean, unlike the String and int flags used in the other model classes.
		 */
		public boolean available;
	}
}
