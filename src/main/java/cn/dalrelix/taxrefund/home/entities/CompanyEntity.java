/*
 * Plain data holder that Gson fills from JSON. It pairs a company record with that company's
 * counters and money amounts. Each snake_case key is mapped to its camelCase field by
 * @SerializedName, while id keeps its own name. The getters and setters only read and write
 * fields, so nothing is computed or checked here.
 */
package cn.dalrelix.taxrefund.home.entities;

import com.google.gson.annotations.SerializedName;

public class CompanyEntity {
    /**
     * Primitive fields stay 0 when the JSON leaves out their key, so a missing count reads the
     * same as a real zero.
     */
    private int id;
    @SerializedName("invoice_qty")
    private int invoiceQty;
    @SerializedName("tax_qty")
    private int taxQty;
    @SerializedName("refund_order_qty")
    private int refundOrderQty;
    /**
     * Amounts are held as float, so parsing keeps only about seven significant digits of the JSON
     * number.
     */
    @SerializedName("payment_amount")
    private float paymentAmount;
    @SerializedName("balance_amount")
    private float balanceAmount;
    @SerializedName("company")
    private CompanyInfo company;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInvoiceQty() {
        return invoiceQty;
    }

    public void setInvoiceQty(int invoiceQty) {
        this.invoiceQty = invoiceQty;
    }

    public int getTaxQty() {
        return taxQty;
    }

    public void setTaxQty(int taxQty) {
        this.taxQty = taxQty;
    }

    public int getRefundOrderQty() {
        return refundOrderQty;
    }

    public void setRefundOrderQty(int refundOrderQty) {
        this.refundOrderQty = refundOrderQty;
    }

    public float getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(float paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public float getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(float balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public CompanyInfo getCompany() {
        return company;
    }

    public void setCompany(CompanyInfo company) {
        this.company = company;
    }
}
