/*
 * Adds no fields. It carries only the code, id and message from BaseObject.
 */
package com.evreria.miaopin.model;

public class ProductDetailData extends BaseObject {

}
