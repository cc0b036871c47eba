/*
 * Holds the API base address; a request method name is appended directly.
 */
package com.evreria.miaopin.util;

/**
 * 接口地址：请求方法直接拼在 HOST 之后。
 */
public class HostUtil {
	public static final String HOST = "http://www.shop-api.example/index.php/";
}
