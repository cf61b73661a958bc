/*
 * One agent entry: an id, a username and a share ratio, all as text and read only through getters.
 */
package com.misarel.fqb.act.list2.json;

/**
 * 单个代理数据
 */
public class SingleDaili {
    private String id;
    private String username;
    private String fcbl;//分成比例

    public String getUsername() {
        return username;
    }

    public String getFcbl() {
        return fcbl;
    }
}
