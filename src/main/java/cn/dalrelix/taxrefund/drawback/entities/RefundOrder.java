/*
 * One row of the refund order list as parsed by Gson: the order number, status code, invoice count
 * and tax total, plus nested company, country and address objects.
 */
package cn.dalrelix.taxrefund.drawback.entities;

import cn.dalrelix.taxrefund.home.entities.CompanyInfo;
import cn.dalrelix.taxrefund.home.entities.CountryInfo;

import com.google.gson.annotations.SerializedName;

public class RefundOrder {
    private int id;
    /**
     * refund_order_sn maps to orderSN.
     */
    @SerializedName("refund_order_sn")
    private String orderSN;
    @SerializedName("order_status")
    private int orderStatus;
    @SerializedName("tax_qty")
    private int taxCount;
    @SerializedName("tax_amount")
    private float taxAmount;
    private CompanyInfo company;
    private CountryInfo country;
    /**
     * Parsed from a nested JSON object using ReceiveAddress's field names.
     */
    private ReceiveAddress address;

    public int getId() {
        return id;
    }

    public String getOrderSN() {
        return orderSN;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getTaxCount() {
        return taxCount;
    }

    public float getTaxAmount() {
        return taxAmount;
    }

    public CompanyInfo getCompany() {
        return company;
    }

    public CountryInfo getCountry() {
        return country;
    }

    public ReceiveAddress getAddress() {
        return address;
    }
}
