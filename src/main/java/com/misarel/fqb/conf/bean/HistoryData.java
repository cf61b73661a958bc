/*
 * Plain holder of account statistics as strings. The two count fields start at "0", the rest
 * empty.
 */
package com.misarel.fqb.conf.bean;

public class HistoryData {
	 public String balance= "";//金额
	 public String orderNum = "";//订单数量
	 public String clickNum = "";//浏览数量
	 public String totalPay = "";
	 public String waitIncome = "";
	 public String jihuoNum = "0";
	 public String openNum = "0";
}
