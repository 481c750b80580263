/*
 * Field names match the JSON keys directly, so Gson needs no annotations here.
 */
package cn.dalrelix.taxrefund.drawback.entities;

/**
 * 收票人的联系方式
 */
public class ReceiveAddress {
    private String contacts;
    private String mobile;
    private String address;

    public String getContacts() {
        return contacts;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }
}
