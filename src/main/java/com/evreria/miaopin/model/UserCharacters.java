/*
 * Keeps a list of dictionary items, each with an id, a name, a selection flag and a picture URL.
 */
package com.evreria.miaopin.model;

import java.util.ArrayList;

public class UserCharacters extends BaseObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so every instance shares this one list. Java serialization also skips static fields,
	 * so the list is not written out with an instance.
	 */
	public static ArrayList<DictionaryItem> allItems;

	public static class DictionaryItem extends BaseObject {
		public String dictionaryItemId;
		public String dictionaryItemName;
		public String isSelected;
		public String dictionaryItemUrl;

		@Override
		public String toString() {
			// Leaves out dictionaryItemUrl.
			return "DictionaryItem [dictionaryItemId=" + dictionaryItemId
					+ ", dictionaryItemName=" + dictionaryItemName
					+ ", isSelected=" + isSelected + "]";
		}
	}

	@Override
	public String toString() {
		// Prints the shared static list, whatever instance it is called on.
		return "UserCharacters [allItems=" + allItems + "]";
	}

}
