/*
 * Holds one item's text fields. moban lists the bracketed placeholder tags that a text template
 * uses for those same fields.
 */
package com.misarel.fqb.conf.bean;

public class Goods {
    public String title = "";
    public String yhq = "";
    public String qhj = "";
    public String yongjn = "";
    public String imgUrl = "";
    public String salesNum = "";
    public String yuanjia = "";
    public String wenan = "";
    public String tkl = "";
    public String url = "";

    /**
     * Each tag's static field has the same name as a Goods field, so a template's tags pair
     * one-to-one with an item's values.
     */
    public static class moban {
        /**
         * 文案模板中的标签
         */
        public static String title = "[标题]";
        public static String yhq = "[优惠券]";
        public static String qhj = "[券后价]";
        public static String wenan = "[推荐理由]";
        public static String tkl = "[淘口令]";
        public static String yongjn = "[佣金]";
        public static String salesNum = "[销量]";
        public static String yuanjia = "[原价]";
        public static String url = "[链接]";
    }
}
