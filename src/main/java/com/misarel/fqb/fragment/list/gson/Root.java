/*
 * Holds a response's integer er_code, its er_msg text and a Data payload, reached only through the
 * setters and getters. Until set, er_code is 0 and the others are null.
 */
package com.misarel.fqb.fragment.list.gson;

public class Root {

    private int er_code;
    private String er_msg;
    private Data data;

    public void setEr_code(int er_code) {
        this.er_code = er_code;
    }

    public void setEr_msg(String er_msg) {
        this.er_msg = er_msg;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public int getEr_code() {
        return er_code;
    }

    public String getEr_msg() {
        return er_msg;
    }

    public Data getData() {
        return data;
    }

}
