/*
 * Holds the users who applied for a trial item and their total count, each with an avatar URL, an
 * apply status and a numeric id.
 */
package com.evreria.miaopin.model;

import java.util.ArrayList;

/**
 * 申请当前试用品用户
 * 
 */
public class ApplyUsers extends BaseObject {
	public ArrayList<ApplyUser> probationUsers;
	public int probationUserTotal;
	
	public static class ApplyUser extends BaseObject{
		public String headImgUrl;
		public int applyStatus;
		public int userId;
	}

}
