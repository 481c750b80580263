/*
 * Gson target for one refund order's details: contact info, status text, amounts, and the nested
 * company and country objects.
 */
package cn.dalrelix.taxrefund.drawback.entities;

import cn.dalrelix.taxrefund.home.entities.CompanyInfo;
import cn.dalrelix.taxrefund.home.entities.CountryInfo;

import com.google.gson.annotations.SerializedName;

/**
 * 退税订单详情；状态文字和状态说明由服务端按 order_status 给出
 */
public class OrderDetail {
    /**
     * JSON contacts maps to contact.
     */
    @SerializedName("contacts")
    private String contact;
    private String mobile;
    private String address;
    @SerializedName("order_status_text")
    private String orderStatusText;
    @SerializedName("status_desc")
    private String statusDesc;
    @SerializedName("country_id")
    private int countryId;
    private float amount;
    /**
     * tax_amount and payment_amount are separate JSON fields from amount, and a missing number
     * parses as 0.
     */
    @SerializedName("tax_amount")
    private float taxAmount;
    /**
     * tax_qty maps to taxCnt.
     */
    @SerializedName("tax_qty")
    private int taxCnt;
    @SerializedName("payment_amount")
    private float paymentAmount;
    /**
     * Nested objects are parsed with the same Gson rules and are null when absent from the reply.
     */
    private CompanyInfo company;
    private CountryInfo country;

    public String getContact() {
        return contact;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getOrderStatusText() {
        return orderStatusText;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public int getCountryId() {
        return countryId;
    }

    public float getAmount() {
        return amount;
    }

    public float getTaxAmount() {
        return taxAmount;
    }

    public int getTaxCnt() {
        return taxCnt;
    }

    public float getPaymentAmount() {
        return paymentAmount;
    }

    public CompanyInfo getCompany() {
        return company;
    }

    public CountryInfo getCountry() {
        return country;
    }
}
