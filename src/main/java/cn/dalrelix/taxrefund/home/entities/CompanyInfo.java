/*
 * Company record from the server; Gson maps name_en and address_en to the EN fields. subscribe is
 * the only field with a setter, so a follow toggle can be reflected in the object already held
 * without reloading it.
 */
package cn.dalrelix.taxrefund.home.entities;

import com.google.gson.annotations.SerializedName;

public class CompanyInfo {
    private int id;
    private String name;
    private String address;
    @SerializedName("name_en")
    private String nameEN;
    @SerializedName("address_en")
    private String addressEN;
    /**
     * 当前会员是否已关注该公司
     */
    private boolean subscribe;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getNameEN() {
        return nameEN;
    }

    public String getAddressEN() {
        return addressEN;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }
}
