/*
 * Gives chat screens one text form of a message, the plain text of a text message, which other
 * code then decorates or shows as it is.
 */
package com.evreria.miaopin.chat;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * Chat helpers.
 */
public class CommonUtils {

	/**
	 * The text of a message for lists and tickers: a text message's content, "" for a null
	 * message or another type.
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		if (message == null || message.getType() != EMMessage.Type.TXT) {
			return "";
		}
		// The cast cannot fail here, because the check above only lets TXT messages through.
		return ((TextMessageBody) message.getBody()).getMessage();
	}
}
