/*
 * Full report detail: ids, cover, title, score, like data, share link, group and trial
 * description, plus the reporting user's profile and the report content grouped by content type.
 */
package com.evreria.miaopin.model;

import java.util.List;

/**
 * 报告详细信息
 * 
 */
public class ReportDeatil extends BaseObject {
	public String userId;
	public String probationId;
	public String productId;
	public String coverPicture;
	public String reportTitle;
	public String score;
	public int likesStatus;
	public int reportLikeNum;
	public String shareLink;
	public String groupId;
	public String probationDescription;
	public ProbationUserInfo probationUserInfo;
	public List<ReportContentDetail> reportContentDetail;

	/**
	 * The user profile stores commentedNum and identityStatus as Strings. UserTags has the same
	 * id, name and isSelected fields as UserCharacters.DictionaryItem but no URL.
	 */
	public class ProbationUserInfo {
		public String nickName;
		public String userHeadImage;
		public String commentedNum;
		public String identityStatus;
		public String authenticateName;
		public int userType;
		public List<UserTags> userTags;

		public class UserTags {
			public String dictionaryItemName;
			public String dictionaryItemId;
			public String isSelected;
		}
	}

	/**
	 * Each section groups ReportContent entries under one reportContentType, with its own score
	 * and comment count. Each entry repeats the type and holds picture and text fields with a
	 * sortWeight, all as Strings.
	 */
	public class ReportContentDetail {
		public String reportContentType;
		public String score;
		public String commentNum;
		public List<ReportContent> reportContent;

		public class ReportContent {
			public String reportContentType;
			public String sortWeight;
			public String probationReportPictureId;
			public String probationReportTextId;
			public String reportPicture;
			public String score;
			public String isText;
			public String reportId;
			public String reportText;
		}
	}

}
