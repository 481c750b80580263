/*
 * Holds one approved tax receipt that Gson fills from server JSON. The @SerializedName annotations
 * map snake_case keys such as tax_receipt_sn and can_refund onto the Java fields, and the other
 * fields match by name. ApprovedInvoiceResult and PreRefundResult build these objects from the
 * elements of a JSON list, and toString turns one back into JSON. Every field has a plain getter
 * and setter with no checks. A value is either what the server sent or Gson's default (0, false or
 * null) when its key is missing.
 */
package cn.dalrelix.taxrefund.drawback.entities;

import cn.dalrelix.taxrefund.home.entities.CompanyInfo;
import cn.dalrelix.taxrefund.home.entities.CountryInfo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ApprovedInvoice {

    private int id;
    @SerializedName("tax_receipt_sn")
    private String serialNumber;
    @SerializedName("country_id")
    private int countryId;
    @SerializedName("attach_qty")
    private int attachCount;
    /**
     * Amounts are held as float, so a value such as 0.1 is stored only approximately, and sums of
     * many amounts can drift.
     */
    private float amount;
    @SerializedName("tax_amount")
    private float taxAmount;
    @SerializedName("tax_qty")
    private int taxCount;
    /**
     * Raw status code from the server; unlike InvoiceImage, this class has no mapping from code to
     * text.
     */
    private int status;
    /**
     * Gson parses the nested company and country from JSON objects under those keys, while
     * countryId is a separate plain number.
     */
    private CompanyInfo company;
    /**
     * Mapped from can_refund; it stays false when the key is missing.
     */
    @SerializedName("can_refund")
    private boolean canRefund;
    private CountryInfo country;
    /**
     * Mapped from refund_order_sn; it stays null when the key is missing.
     */
    @SerializedName("refund_order_sn")
    private String refundOrderSN;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getAttachCount() {
        return attachCount;
    }

    public void setAttachCount(int attachCount) {
        this.attachCount = attachCount;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(float taxAmount) {
        this.taxAmount = taxAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public CompanyInfo getCompany() {
        return company;
    }

    public void setCompany(CompanyInfo company) {
        this.company = company;
    }

    public boolean isCanRefund() {
        return canRefund;
    }

    public void setCanRefund(boolean canRefund) {
        this.canRefund = canRefund;
    }

    public CountryInfo getCountry() {
        return country;
    }

    public void setCountry(CountryInfo country) {
        this.country = country;
    }

    public String getRefundOrderSN() {
        return refundOrderSN;
    }

    public void setRefundOrderSN(String refundOrderSN) {
        this.refundOrderSN = refundOrderSN;
    }

    public int getTaxCount() {
        return taxCount;
    }

    public void setTaxCount(int taxCount) {
        this.taxCount = taxCount;
    }

    @Override
    public String toString() {
        // Serializes with a fresh Gson, so the output uses the annotated key names (tax_receipt_sn
        // rather than serialNumber) and includes the nested company and country. Gson's default
        // settings leave out fields that are null.
        return new Gson().toJson(this);
    }
}
