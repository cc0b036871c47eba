/*
 * Marks emoticon tokens in chat text with an image span, so the TextView draws a smiley where the
 * token stands. The characters themselves stay in the text.
 */
package com.evreria.miaopin.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.evreria.miaopin.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticons in chat text.
 */
public class SmileUtils {
	// The same token form the tickers replace with "[表情]".
	private static final Pattern SMILE = Pattern.compile("\\[.{2,3}\\]");

	/**
	 * The text with each emoticon token, such as "[:)]", drawn as a smiley.
	 */
	public static Spannable getSmiledText(Context context, String text) {
		Spannable spannable = new SpannableString(text);
		Matcher matcher = SMILE.matcher(text);
		// Each match, for example "[:)]" at index 3 of "hi [:)]", covers indices 3 to 7.
		// Exclusive-exclusive flags keep text typed at the span's edges outside it.
		while (matcher.find()) {
			spannable.setSpan(new ImageSpan(context, R.drawable.sdk_smile), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
