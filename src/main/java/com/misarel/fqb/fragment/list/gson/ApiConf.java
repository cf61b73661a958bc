/*
 * Holds query parameters for the openapi.qingtaoke.com service and builds its list, search and
 * baokuan request URLs from them. setTab and setSortByPaixu translate UI indexes into the cat and
 * sort codes that getCatUrl and getSearchUrl read, so call them before building a URL.
 */
package com.misarel.fqb.fragment.list.gson;

import com.misarel.fqb.utils.MyUtil;

public class ApiConf {

	public static final int TypeList = 11;
	public static final int TypeJingxuan = 22;
	public static final int TypeSearch = 33;

	public String app_key = "YOUR_APP_KEY";
	public String v = "1.0";
	public String page = "1";
	public String sort = "1";
	public String cat = "0";
	public String min_price = "1";
	public String max_price = "100";
	public String s_type = "1";

	/**
	 * Indexes 0-7 map to sort codes 1-5 and then 7-9, skipping 6; for example "5" gives "7". Any
	 * other value leaves sort unchanged.
	 */
	public void setSortByPaixu(String paixu) {
		switch (paixu) {
			case "0":
				sort = "1";
				break;
			case "1":
				sort = "2";
				break;
			case "2":
				sort = "3";
				break;
			case "3":
				sort = "4";
				break;
			case "4":
				sort = "5";
				break;
			case "5":
				sort = "7";
				break;
			case "6":
				sort = "8";
				break;
			case "7":
				sort = "9";
				break;
		}
	}

	/**
	 * Negative indexes also count as search.
	 */
	public int getType(int tabIndex) {
		if (tabIndex >= 0 && tabIndex < 12) {
			return TypeList;   //0-11: 列表页
		} else {
			return TypeSearch;   //12-:搜索
		}
	}


	/**
	 * Indexes outside 0-11 leave cat unchanged.
	 */
	public void setTab(int tabIndex) {
		switch (tabIndex) {
			case 0:
				cat = "0";
				break;
			case 1:
				cat = "6";
				break;
			case 2:
				cat = "12";
				break;
			case 3:
				cat = "10";
				break;
			case 4:
				cat = "8";
				break;
			case 5:
				cat = "5";
				break;
			case 6:
				cat = "4";
				break;
			case 7:
				cat = "2";
				break;
			case 8:
				cat = "11";
				break;
			case 9:
				cat = "3";
				break;
			case 10:
				cat = "7";
				break;
			case 11:
				cat = "9";
				break;
		}
	}

	public String getCatUrl() {
		return "http://openapi.qingtaoke.com/qingsoulist?" +
				"sort=" + sort
				+ "&page=" + page
				+ "&app_key=" + app_key
				+ "&v=" + v
				+ "&cat=" + cat
				+ "&min_price=" + min_price
				+ "&max_price=" + max_price;
	}

	/**
	 * An empty keyword becomes "s". Sort "5" is reset to "1" in the field itself, so later
	 * getCatUrl calls also use "1". A null keyword throws.
	 */
	public String getSearchUrl(String key_word) {
		if (key_word.equals("")) {
			key_word = "s";
		}
		if (sort.equals("5")) {
			sort = "1";
		}
		key_word= MyUtil.getURLEncoderString(key_word);
		return "http://openapi.qingtaoke.com/search?s_type=" + s_type
				+ "&key_word=" + key_word
				+ "&app_key=" + app_key
				+ "&v=" + v
				+ "&sort=" + sort;
	}

	public String getBaokuanUrl(){
		return "http://openapi.qingtaoke.com/baokuan?"
				+ "app_key=" + app_key
				+ "&v=" + v;
	}

}
