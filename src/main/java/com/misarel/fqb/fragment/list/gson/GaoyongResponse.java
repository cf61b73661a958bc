package com.misarel.fqb.fragment.list.gson;

/**
 * Reply of the commission-link service: code "1" means the coupon has expired, "2" that the
 * server is busy; tkl and link are the share token and the link.
 */
public class GaoyongResponse {

    /**
     * A string compared as text: "1" and "2" are not numbers here.
     */
    private String code;
    private String tkl;
    private String link;

    public String getCode() {
        return code;
    }

    public String getTkl() {
        return tkl;
    }

    public String getLink() {
        return link;
    }

}
