/*
 * Holds one order row as returned by the server. Every field is text with a getter and no setter,
 * so nothing in this class changes the values once they are filled.
 */
package com.misarel.fqb.act.list;

/**
 * 单个订单数据
 */
public class SingleData {
    private String title;
    private String id;
    private String state;//1已付款 2已失效 3已收货 4已结算
    private String createTime;
    /**
     * Money amounts stay strings, and nothing here parses them.
     */
    private String payAmount;
    private String income;

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getIncome() {
        return income;
    }
}
