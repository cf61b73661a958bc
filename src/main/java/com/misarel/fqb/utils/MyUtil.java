/*
 * Static text helpers for scraped goods pages: whitespace removal, regex extraction of goods
 * fields into a Goods object, URL coding, template filling and small response matchers. The
 * patterns in myMatchGoods expect text already passed through replaceBlank, and getWenAn fills a
 * template from such a Goods. No helper keeps state between calls.
 */
package com.misarel.fqb.utils;

import com.misarel.fqb.conf.bean.Goods;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyUtil {
    //去掉空格与换行
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // The \s* part already covers tabs, CR and LF, so every whitespace character anywhere
            // is removed: "a b" followed by a newline and "c" becomes "abc".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    //分析向服务器请求的文字 (从淘口您上把东西抓下来)
    public static Goods myMatchGoods(String tkl){
        Goods g = new Goods();
        // \w matches only ASCII letters, digits and underscore here, so a token with other
        // characters between the ￥ marks is missed and the 《 form is tried.
        Pattern pattern = Pattern.compile("￥\\w+￥");
        Matcher matcher = pattern.matcher(tkl);
        if (matcher.find()) {
            g.tkl = matcher.group();
        }else {
            pattern = Pattern.compile("《\\w+《");
            matcher = pattern.matcher(tkl);
            if (matcher.find()) {
                g.tkl = matcher.group();
            }
        }
        //推荐理由
        pattern = Pattern.compile("推荐理由：</span>(.*)</div></div><divclass=\"goods-jqclearfix\">");
        matcher = pattern.matcher(tkl);
        if(matcher.find()){
            g.wenan = matcher.group(1);
        }
        //优惠券
        pattern = Pattern.compile("优惠券：<b>(.*)</b>元");
        matcher = pattern.matcher(tkl);
        if(matcher.find()){
            g.yhq = matcher.group(1);
        }
        //券后价
        pattern = Pattern.compile("<b>￥(.*)</b>券后价");
        matcher = pattern.matcher(tkl);
        if(matcher.find()){
            g.qhj = matcher.group(1);
        }
        //标题
        pattern = Pattern.compile("<title>(.*)--优惠帮</title>");
        matcher = pattern.matcher(tkl);
        if(matcher.find()){
            g.title = matcher.group(1);
        }
        //imgurl
        pattern = Pattern.compile("(https://img.alicdn.com).*(310x310.jpg)");
        matcher = pattern.matcher(tkl);
        if(matcher.find()){
            g.imgUrl = matcher.group();
        }
        //佣金
        pattern = Pattern.compile("分享赚<br/>(.*)元");
        matcher = pattern.matcher(tkl);
        if(matcher.find()){
            g.yongjn = matcher.group(1);
        }
        //销量
        pattern = Pattern.compile("已售出:(\\d*)件"); // es = "已售出:1237628456件"
        matcher = pattern.matcher(tkl);
        if(matcher.find()){
            g.salesNum = matcher.group(1);
        }
        //原价
        pattern = Pattern.compile("原价：(.{1,6})元，已售出"); //es = "原价：235.8元，已售出..."
        matcher = pattern.matcher(tkl);
        if(matcher.find()){
            g.yuanjia = matcher.group(1);
        }
        // 淘口令链接
        pattern = Pattern.compile("(https://uland.*bdtkrj)\"id=\"link1");
        matcher = pattern.matcher(tkl);
        if(matcher.find()){
            g.url = matcher.group(1);
        }
        return g;
    }
    /**
     *  判断某个字符串是不是 具体商品的链接
     *  参数： url(string) 网址
     *  return true(booleam)
     */
    public static boolean urlIsGoods(String urlString){
        // True when any run of eight or more digits appears: "id=12345678" matches, "id=1234567"
        // does not.
        Pattern pattern = Pattern.compile("\\d{8,}");
        Matcher matcher = pattern.matcher(urlString);
        return matcher.find();
    }
    //url 解码
    public static String getURLDecoderString(String str) {
        String result = "";
        if (null == str) {
            return "";
        }
        try {
            result = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    //url 编码
    public static String getURLEncoderString(String str) {
        String result = "";
        if (null == str) {
            return "";
        }
        try {
            // Spaces become plus signs and other reserved characters become %XX escapes of their
            // UTF-8 bytes, so "a b" becomes "a+b".
            result = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    //将各种信息根据模板合称 文案
    public static String getWenAn(String moban,Goods goods){
        // Placeholders are replaced one after another, so a value that contains a later
        // placeholder is replaced again; every field but wenan must be non-null, since
        // String.replace throws on a null replacement.
        String str = moban;
        if (goods != null) {
            str = str.replace(Goods.moban.title, goods.title);
            str = str.replace(Goods.moban.qhj, goods.qhj);
            str = str.replace(Goods.moban.tkl, goods.tkl);
            str = str.replace(Goods.moban.yhq, goods.yhq);
            // A missing wenan is written back into the caller's Goods as "无", so this call changes
            // that object.
            if(goods.wenan==null) {
                goods.wenan = "无";
            }
            str = str.replace(Goods.moban.wenan, goods.wenan);
            str = str.replace(Goods.moban.yongjn, goods.yongjn);
            str = str.replace(Goods.moban.salesNum, goods.salesNum);
            str = str.replace(Goods.moban.yuanjia, goods.yuanjia);
            str = str.replace(Goods.moban.url, goods.url);
        }else{
            str = "";
        }
        return str;
    }

    //匹配 e= 后面的内容
    public static String matchE(String str){
        String newstr = "";
       // Takes everything after the first "e=" anywhere, even inside another key: "a?type=1&e=x"
       // gives "1&e=x".
       Pattern pattern = Pattern.compile("e=(.*)");
       Matcher matcher = pattern.matcher(str);
       if(matcher.find()){
           newstr = matcher.group(1);
       }
       return newstr;
    }

    //匹配是成功还是失败
    public static String matchRetStat(String str){
        String newstr = "";
        // Captures one digit right after the colon: "retStatus":1 gives "1", "retStatus":12 gives
        // "1", and a space after the colon gives "".
        Pattern pattern = Pattern.compile("retStatus\":(\\d)");
        Matcher matcher = pattern.matcher(str);
        if(matcher.find()){
            newstr = matcher.group(1);
        }
        return newstr;
    }
}
