/*
 * Plain holder of string settings, each starting empty rather than null.
 */
package com.misarel.fqb.conf.bean;

public class ApiConf {
	public String version = "";
	public String tips = "";
	public String url = "";
	public String fxurl="";
	public String dlurl ="";
	public String ip ="";
}
