/*
 * Process-wide settings held in static fields. AllConf saves and reloads all of them except
 * payUrl, which always keeps its initial value.
 */
package com.misarel.fqb.conf;

public class LocalConf {
	public static String userName = "";
	public static String passWord = "";
	public static String btnIndex = "1";
	public static String lastRefreshTime = "";
	public static String payUrl = "http://pay-portal.example/buy/fjihuo.htm";
	public static String site = "http://m.coupon-site.example";
	public static String wenAnMuban = "";
	public static String useNew = "0";
	public static String currentIndex = "0";
	public static String key_word = "s";
	public static String paixu = "0";
}
