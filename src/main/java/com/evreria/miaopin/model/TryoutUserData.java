/*
 * Adds nothing to BaseObject itself. It nests two static models, DaRen and Consume, each with one
 * name string.
 */
package com.evreria.miaopin.model;

public class TryoutUserData extends BaseObject {

	public TryoutUserData() {
		super();
	}

	public static class DaRen extends BaseObject {
		public String darenName;
	}

	public static class Consume extends BaseObject {
		public String consumeName;
	}

}
