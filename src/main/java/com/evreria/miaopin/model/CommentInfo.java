/*
 * Holds a list of comments, each with its text, the author's avatar, name and id, a like count and
 * status, and reply and report references.
 */
package com.evreria.miaopin.model;

import java.util.List;

public class CommentInfo extends BaseObject {
	public List<CommentItem> commentList;

	/**
	 * CommentItem is a non-static inner class, so creating one in Java needs an enclosing
	 * CommentInfo instance.
	 */
	public class CommentItem extends BaseObject {

		public String commentContent;
		public String headImgUrl;
		public String nickName;
		public String userId;
		public int likeNum;
		public String likeStatus;
		public String authenticateName;
		public String parentCommentId;
		public String reportCommentId;
		public String replyUserId;
		public String reportContentType;
		public String replyNickName;

	}

	@Override
	public String toString() {
		// Prints only the list. The items have no toString of their own, so they print in Object's
		// default form.
		return "CommentInfo [commentList=" + commentList + "]";
	}
}
