/*
 * Gson target for one uploaded invoice batch; the snake_case JSON keys map to camelCase fields.
 */
package cn.dalrelix.taxrefund.drawback.entities;

import com.google.gson.annotations.SerializedName;

/**
 * 会员上传的一张发票单；审核后 status 为 10，tax_qty 为其中有效的张数
 */
public class UploadedInvoice {
    private int id;
    @SerializedName("invoice_sn")
    private String invoiceSN;
    /**
     * Timestamps stay as the strings the server sends, and nothing here parses them.
     */
    @SerializedName("create_time")
    private String createTime;
    @SerializedName("update_time")
    private String updateTime;
    @SerializedName("attach_qty")
    private int attachCount;
    /**
     * tax_qty maps to approvedCount.
     */
    @SerializedName("tax_qty")
    private int approvedCount;
    private int status;

    public int getId() {
        return id;
    }

    public String getInvoiceSN() {
        return invoiceSN;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getAttachCount() {
        return attachCount;
    }

    public int getApprovedCount() {
        return approvedCount;
    }

    public int getStatus() {
        return status;
    }
}
