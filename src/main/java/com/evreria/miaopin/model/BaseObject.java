/*
 * Gives the models that extend it shared code, id and message fields, and makes them Serializable.
 */
package com.evreria.miaopin.model;

import java.io.Serializable;

public class BaseObject implements Serializable {
	public int code;
	public String id;
	public String message;

}
