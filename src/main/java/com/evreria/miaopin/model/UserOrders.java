/*
 * An order model that adds nothing to BaseObject's code, id and message fields.
 */
package com.evreria.miaopin.model;

/**
 * 用户订单
 * 
 * 
 */

public class UserOrders extends BaseObject {

	public UserOrders() {
		super();
	}

}
