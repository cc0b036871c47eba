/*
 * One chat group row: group id and name, last message text, unread count kept as a String, and a
 * Spannable form of the text.
 */
package com.evreria.miaopin.model;

import android.text.Spannable;

public class GroupMessage extends BaseObject {
	public String groupId;
	public String groupName;
	public String groupLastMessage;
	public String unreadCount;
	public Spannable smiledText;
	
	/**
	 * The parameter order differs from the field order. groupId and the Spannable come last.
	 */
	public GroupMessage(String groupName, String groupLastMessage,
			String unreadCount, String groupId,Spannable spannable) {
		this.groupName = groupName;
		this.groupLastMessage = groupLastMessage;
		this.unreadCount = unreadCount;
		this.groupId = groupId;
		this.smiledText = spannable;
	}

}
