/*
 * Gson entity for the member's summary counters and money totals; each annotated field takes its
 * value from the snake_case JSON key named in its annotation. Counts are ints and amounts are
 * floats. The four withdraw_amount_*_qty fields count withdrawals at successive stages of one
 * flow.
 */
package cn.dalrelix.taxrefund.mine.entities;

import com.google.gson.annotations.SerializedName;

public class UserStatistics {

    /**
     * There is no SerializedName annotation here, so Gson reads this from the JSON key "id".
     */
    private int id;
    @SerializedName("invoice_qty")
    private int invoiceQuantity;
    @SerializedName("tax_qty")
    private int taxQuantity;
    @SerializedName("refund_order_qty")
    private int refundOrderQuantity;
    /**
     * The amounts are binary floats, so a decimal such as 0.1 is held only approximately. String
     * concatenation prints them through Float.toString, for example 12.5 as "12.5" and zero as
     * "0.0".
     */
    @SerializedName("payment_amount")
    private float paymentAmount;
    @SerializedName("balance_amount")
    private float balanceAmount;
    /**
     * A key missing from the response leaves its field at 0, because Gson builds the object
     * through the implicit no-arg constructor and sets only the keys it finds.
     */
    @SerializedName("withdraw_amount_checking_qty")
    private int approvingCashQty;//待审核
    @SerializedName("withdraw_amount_paid_qty")
    private int payedCashQty;//已付款
    @SerializedName("withdraw_amount_receive_qty")
    private int receivedCashQty;//已收款(待收款确认)
    @SerializedName("withdraw_amount_confirm_qty")
    private int confirmedReceiveQty;//已确认收款

    @SerializedName("frozen_amount")
    private float frozenAmount;
    /**
     * The JSON key "withdraw_amount" maps to totalCashedAmount, so the Java name differs from the
     * key.
     */
    @SerializedName("withdraw_amount")
    private float totalCashedAmount;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInvoiceQuantity() {
        return invoiceQuantity;
    }

    public void setInvoiceQuantity(int invoiceQuantity) {
        this.invoiceQuantity = invoiceQuantity;
    }

    public int getTaxQuantity() {
        return taxQuantity;
    }

    public void setTaxQuantity(int taxQuantity) {
        this.taxQuantity = taxQuantity;
    }

    public int getRefundOrderQuantity() {
        return refundOrderQuantity;
    }

    public void setRefundOrderQuantity(int refundOrderQuantity) {
        this.refundOrderQuantity = refundOrderQuantity;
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

    public int getApprovingCashQty() {
        return approvingCashQty;
    }

    public void setApprovingCashQty(int approvingCashQty) {
        this.approvingCashQty = approvingCashQty;
    }

    public int getPayedCashQty() {
        return payedCashQty;
    }

    public void setPayedCashQty(int payedCashQty) {
        this.payedCashQty = payedCashQty;
    }

    public int getReceivedCashQty() {
        return receivedCashQty;
    }

    public void setReceivedCashQty(int receivedCashQty) {
        this.receivedCashQty = receivedCashQty;
    }

    public int getConfirmedReceiveQty() {
        return confirmedReceiveQty;
    }

    public void setConfirmedReceiveQty(int confirmedReceiveQty) {
        this.confirmedReceiveQty = confirmedReceiveQty;
    }

    public float getFrozenAmount() {
        return frozenAmount;
    }

    public void setFrozenAmount(float frozenAmount) {
        this.frozenAmount = frozenAmount;
    }

    public float getTotalCashedAmount() {
        return totalCashedAmount;
    }

    public void setTotalCashedAmount(float totalCashedAmount) {
        this.totalCashedAmount = totalCashedAmount;
    }
}
