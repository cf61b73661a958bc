package com.misarel.fqb.fragment.list.gson;

import java.util.List;

/**
 * Data payload of Root: the number of results and one page of goods.
 */
public class Data {

    private int total;
    /**
     * Holds one page only, so it can be shorter than total.
     */
    private List<SingleGoods> list;

    public int getTotal() {
        return total;
    }

    public List<SingleGoods> getList() {
        return list;
    }

}
