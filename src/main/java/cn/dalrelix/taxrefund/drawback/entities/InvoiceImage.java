/*
 * Describes one uploaded invoice image and the figures read from it. Gson fills it from the
 * elements of the attach_list array in InvoiceDetailResult and the item_list array in
 * OrderDetailResult. Annotated fields map snake_case JSON keys, and the rest match by name.
 * getStatusText is the only member with logic: it turns the numeric review status into a Chinese
 * label for display.
 */
package cn.dalrelix.taxrefund.drawback.entities;

import cn.dalrelix.taxrefund.home.entities.CompanyInfo;
import cn.dalrelix.taxrefund.home.entities.CountryInfo;

import com.google.gson.annotations.SerializedName;

public class InvoiceImage {

    private int id;
    /**
     * Mapped from file_url; holds the image location exactly as the server sent it.
     */
    @SerializedName("file_url")
    private String fileUrl;
    @SerializedName("invoice_sn")
    private String invoiceSN;
    @SerializedName("country_id")
    private int countryId;
    private float amount;
    @SerializedName("tax_amount")
    private float taxAmount;
    /**
     * Review status code; only 0, 10, 20 and 30 have labels in getStatusText.
     */
    private int status;
    private String remark;
    private CompanyInfo company;
    private CountryInfo country;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getInvoiceSN() {
        return invoiceSN;
    }

    public void setInvoiceSN(String invoiceSN) {
        this.invoiceSN = invoiceSN;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public CompanyInfo getCompany() {
        return company;
    }

    public void setCompany(CompanyInfo company) {
        this.company = company;
    }

    public CountryInfo getCountry() {
        return country;
    }

    public void setCountry(CountryInfo country) {
        this.country = country;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    /**
     * Maps each status code to a label: 0 is pending review (待审核), 10 is invalid (无效), 20 is valid
     * (有效) and 30 is lost (丢失). Any other value, such as 5, matches no case and keeps the default
     * 未知状态 (unknown status).
     */
    public String getStatusText() {
        String s = "[未知状态]";
        switch (status) {
            case 0:
                s = "待审核";
                break;
            case 10:
                s = "无效";
                break;
            case 20:
                s = "有效";
                break;
            case 30:
                s = "丢失";
                break;

        }
        return s;
    }
}
