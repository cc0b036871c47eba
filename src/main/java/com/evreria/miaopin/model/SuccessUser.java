/*
 * Holds the completedProbationUserList profiles. Each has a type, a nickname, verification and
 * report status, an avatar, trial and like counts, points, a name and a numeric id.
 */
package com.evreria.miaopin.model;

import java.util.ArrayList;

public class SuccessUser extends BaseObject {

	public ArrayList<SuccessUserInfo> completedProbationUserList;
	
	public static class SuccessUserInfo extends BaseObject{
		public int userType;
		public String nickName;
		public int identityStatus;//认证状态
		public int reportStatus;//全部完成与非完成状态数量
		public String headImgUrl;
		public int probationNum;//试用数
		public int likedNum;//喜欢数
		public int integral;
		public String authenticateName;
		public int userId;
	}
}
