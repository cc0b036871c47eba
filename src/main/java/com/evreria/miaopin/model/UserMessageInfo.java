/*
 * Holds a user's message list. Each entry has like or comment content, a creation time, sender
 * data, target ids, a read flag and a MessageCenter record.
 */
package com.evreria.miaopin.model;

import java.util.List;

public class UserMessageInfo extends BaseObject {

	/**
	 * getMyMessages is a field, not a method.
	 */
	public List<UserMessage> getMyMessages;

	public class UserMessage extends BaseObject{
		public String likeContent;
		/**
		 * creationTime is a long in UserMessage but a String in MessageCenter.
		 */
		public long creationTime;
		public String nickName;
		public String commentContent;
		public String likeObjectId;
		public String likeObjectType;
		public String likeId;
		public String headImgUrl;
		public int userId;
		public MessageCenter messageCenter;
		public String read;
		public String reportContentType;
		public String targetUserId;
		public String reportId;
		public String reportCommentId;
		public int isLike;
	}
	
	public class MessageCenter{
		public String link;
		public int messageCenterId;
		public String msgContent;
		public String roleName;
		public int targetType;
		public String creationTime;
		public int unread;
		public String targetParam;
	}
}
