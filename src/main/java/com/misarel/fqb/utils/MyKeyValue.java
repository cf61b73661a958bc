/*
 * Holds the base URLs: apiHost for sendPost and staticHost for sendGet.
 */
package com.misarel.fqb.utils;

public class MyKeyValue {
    public static final String apiHost = "http://api.sample-host.example:168";
    public static final String staticHost = "http://api.sample-host.example";

}
