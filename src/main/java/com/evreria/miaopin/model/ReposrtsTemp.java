/*
 * Report upload body: user and trial ids, a total score, and sections by content type. Each
 * section has a score and a list of items with text, a picture path, a sortWeight and an isText
 * flag.
 */
package com.evreria.miaopin.model;

import java.util.ArrayList;

/**
 * 上传报告的实体类
 */
public class ReposrtsTemp extends BaseObject {

	public String userId;
	public String probationId;
	public String totalScore;
	public ArrayList<ReportsTypeModel> probatoinReportDetail;
	
	/**
	 * Both nested classes are static, so they can be created without an enclosing ReposrtsTemp.
	 */
	public static class ReportsTypeModel{
		public String reportContentType;
		public String score;
		public ArrayList<ReportsItem> reportDetail;
		
	}
	
	public static class ReportsItem{
		public String reportText;// 图文报告评论
		public String sortWeight;
		public String reportPicture;// 图文报告路径
		public String isText;
		
	}

}
