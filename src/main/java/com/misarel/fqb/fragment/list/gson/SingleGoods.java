/*
 * Describes one goods record entirely as strings: ids, picture, titles, category, price, sales,
 * the is_tmall flag, commission and coupon details. Readers parse numeric fields themselves;
 * GoodsAdapter, for example, parses goods_price, coupon_price and commission as doubles and
 * compares is_tmall with "1". Every accessor is a plain field read or write except getGoods_pic,
 * which adds a scheme to the stored picture address.
 */
package com.misarel.fqb.fragment.list.gson;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the id is computed from the class shape.
 * Adding or removing fields makes earlier serialized copies fail to read back.
 */
public class SingleGoods implements Serializable {

    /**
     * All fields start null, and a getter on an unset field returns null, apart from getGoods_pic.
     */
    private String goods_id;
    private String goods_pic;
    private String goods_title;
    private String goods_short_title;
    private String goods_cat;
    private String goods_price;
    private String goods_sales;
    private String goods_introduce;
    private String is_tmall;
    /**
     * Read as a number and divided by 200 in GoodsAdapter's commission formula, so "20" becomes
     * 0.1.
     */
    private String commission;
    private String commission_type;
    private String commission_link;
    private String coupon_is_check;
    private String coupon_type;
    private String seller_id;
    private String coupon_id;
    private String coupon_price;
    private String coupon_number;
    private String coupon_limit;
    private String coupon_over;
    private String coupon_condition;
    private String coupon_start_time;
    private String coupon_end_time;
    private String is_ju;
    private String is_tqg;

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_pic() {
        if (goods_pic != null && (goods_pic.contains("https://") || goods_pic.contains("http://"))){
            return goods_pic;
        }else {
            return "http:" + goods_pic;
        }
    }

    public String getGoods_title() {
        return goods_title;
    }

    public String getGoods_short_title() {
        return goods_short_title;
    }

    public String getGoods_cat() {
        return goods_cat;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public String getGoods_sales() {
        return goods_sales;
    }

    public String getGoods_introduce() {
        return goods_introduce;
    }

    /**
     * Returned as stored; callers that call equals on it need a non-null value.
     */
    public String getIs_tmall() {
        return is_tmall;
    }

    public String getCommission() {
        return commission ;
    }

    public String getCommission_type() {
        return commission_type;
    }

    public String getCommission_link() {
        return commission_link;
    }

    public String getCoupon_is_check() {
        return coupon_is_check;
    }

    public String getCoupon_type() {
        return coupon_type;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public String getCoupon_price() {
        return coupon_price;
    }

    public String getCoupon_number() {
        return coupon_number;
    }

    public String getCoupon_limit() {
        return coupon_limit;
    }

    public String getCoupon_over() {
        return coupon_over;
    }

    public String getCoupon_condition() {
        return coupon_condition;
    }

    public String getCoupon_start_time() {
        return coupon_start_time;
    }

    public String getCoupon_end_time() {
        return coupon_end_time;
    }

    public String getIs_ju() {
        return is_ju;
    }

    public String getIs_tqg() {
        return is_tqg;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    /**
     * Stores the raw value; the http: prefix is added only when read, so the field itself may stay
     * scheme-relative.
     */
    public void setGoods_pic(String goods_pic) {
        this.goods_pic = goods_pic;
    }

    public void setGoods_title(String goods_title) {
        this.goods_title = goods_title;
    }

    public void setGoods_short_title(String goods_short_title) {
        this.goods_short_title = goods_short_title;
    }

    public void setGoods_cat(String goods_cat) {
        this.goods_cat = goods_cat;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public void setGoods_sales(String goods_sales) {
        this.goods_sales = goods_sales;
    }

    public void setGoods_introduce(String goods_introduce) {
        this.goods_introduce = goods_introduce;
    }

    public void setIs_tmall(String is_tmall) {
        this.is_tmall = is_tmall;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public void setCommission_type(String commission_type) {
        this.commission_type = commission_type;
    }

    public void setCommission_link(String commission_link) {
        this.commission_link = commission_link;
    }

    public void setCoupon_is_check(String coupon_is_check) {
        this.coupon_is_check = coupon_is_check;
    }

    public void setCoupon_type(String coupon_type) {
        this.coupon_type = coupon_type;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setCoupon_price(String coupon_price) {
        this.coupon_price = coupon_price;
    }

    public void setCoupon_number(String coupon_number) {
        this.coupon_number = coupon_number;
    }

    public void setCoupon_limit(String coupon_limit) {
        this.coupon_limit = coupon_limit;
    }

    public void setCoupon_over(String coupon_over) {
        this.coupon_over = coupon_over;
    }

    public void setCoupon_condition(String coupon_condition) {
        this.coupon_condition = coupon_condition;
    }

    public void setCoupon_start_time(String coupon_start_time) {
        this.coupon_start_time = coupon_start_time;
    }

    public void setCoupon_end_time(String coupon_end_time) {
        this.coupon_end_time = coupon_end_time;
    }

    public void setIs_ju(String is_ju) {
        this.is_ju = is_ju;
    }

    /**
     * Like every setter here, stores the value with no check or parsing.
     */
    public void setIs_tqg(String is_tqg) {
        this.is_tqg = is_tqg;
    }

}
