/*
 * Carries four strings (goods_id, adzoneid, commission_type and commission_link) as public fields.
 * They can be read or written directly or through the matching getters and setters, which do
 * nothing beyond the plain field access.
 */
package com.misarel.fqb.fragment.list.gson;

public class GaoyongSend {

    public String goods_id;
    public String adzoneid;
    public String commission_type;
    public String commission_link;

    /**
     * Stores each argument as given, without checks, so nulls are kept.
     */
    public GaoyongSend( String goods_id, String adzoneid, String commission_type, String commission_link) {
        this.goods_id = goods_id;
        this.adzoneid = adzoneid;
        this.commission_type = commission_type;
        this.commission_link = commission_link;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getAdzoneid() {
        return adzoneid;
    }

    public void setAdzoneid(String adzoneid) {
        this.adzoneid = adzoneid;
    }

    public String getCommission_type() {
        return commission_type;
    }

    public void setCommission_type(String commission_type) {
        this.commission_type = commission_type;
    }

    public String getCommission_link() {
        return commission_link;
    }

    public void setCommission_link(String commission_link) {
        this.commission_link = commission_link;
    }
}
