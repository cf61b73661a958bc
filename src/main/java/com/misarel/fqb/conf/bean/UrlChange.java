/*
 * Holds a URL, a result string and an integer status code.
 */
package com.misarel.fqb.conf.bean;

public class UrlChange {
	public String url = "";
	public String result = "";
	public int statusCode = 0;
}
