/*
 * Plain holder of account fields as strings. sjdlid defaults to "0" and fcbl to "100".
 */
package com.misarel.fqb.conf.bean;

public class User {
	public String id = "";
	public String username = "";
	public String password = "";
	public String tgwid = "";
	public String sjdlid = "0";//上级代理
	public String fcbl = "100";//代理的提成比例
}
