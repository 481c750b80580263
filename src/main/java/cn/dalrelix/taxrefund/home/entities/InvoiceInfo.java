/*
 * Gson-mapped record of one invoice: its serial number, the member it belongs to, a remark, counts
 * of attachments and tax items, a numeric status and the company it is linked to. Only the keys
 * given by @SerializedName differ from the field names; the other fields match their JSON keys
 * directly.
 */
package cn.dalrelix.taxrefund.home.entities;

import com.google.gson.annotations.SerializedName;

public class InvoiceInfo {
    private int id;
    @SerializedName("invoice_sn")
    private String invoiceSN;
    @SerializedName("member_id")
    private int memberId;
    private String remark;
    @SerializedName("attach_qty")
    private int attachQuantity;
    @SerializedName("tax_qty")
    private int taxQuantity;
    /**
     * Kept as a raw int; no meaning for its values is defined here, so each caller decides how to
     * read it.
     */
    private int status;
    /**
     * Nested JSON object under the key company, parsed into its own CompanyInfo; it stays null
     * when the key is absent.
     */
    private CompanyInfo company;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInvoiceSN() {
        return invoiceSN;
    }

    public void setInvoiceSN(String invoiceSN) {
        this.invoiceSN = invoiceSN;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getAttachQuantity() {
        return attachQuantity;
    }

    public void setAttachQuantity(int attachQuantity) {
        this.attachQuantity = attachQuantity;
    }

    public int getTaxQuantity() {
        return taxQuantity;
    }

    public void setTaxQuantity(int taxQuantity) {
        this.taxQuantity = taxQuantity;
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
}
