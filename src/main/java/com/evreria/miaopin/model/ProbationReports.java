/*
 * Groups three parts for one trial product: a list of report summaries, a list of story blocks,
 * and one detail object with a name, pictures, an introduction, a like count, a share link, ids
 * and a product page URL.
 */
package com.evreria.miaopin.model;

import java.util.List;

public class ProbationReports extends BaseObject {

	public List<SingleProbationReport> probationReports;
	public List<ProductStory> productStory;
	public BetterProductDetail betterProductDetail;


	/**
	 * In this class replyNum and likeNum are Strings, while BetterProductDetail keeps its like
	 * count as an int.
	 */
	public class SingleProbationReport extends BaseObject {
		public String coverPicture;
		public String reportTitle;
		public String reportDescription;
		public String nickName;
		public String replyNum;
		public String userId;
		public String likeNum;
		public String authenticateName;
		public String reportId;
		public String probationId;
		public String userHeadImage;
	}
	
	/**
	 * Each story block has both a picture field and a text field, plus an int isText and a String
	 * sortWeight. The class itself does no ordering.
	 */
	public class ProductStory {
		public int isText;
		public String productStoryPicture;
		public String productStoryText;
		public String sortWeight;
	}
	
	public class BetterProductDetail {
		public String probationName;
		public String coverPicture;
		public String probationPicture;
		public String probationIntroduction;
		public int probationLikeNum;
		public String shareLink;
		public int shopwebId;
		public String groupId;
		public String productDetailUrl;
		public int likesStatus;
		public int productId;
		public String probationId;
		
	}


}
