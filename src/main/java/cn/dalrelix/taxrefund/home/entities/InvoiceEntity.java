/*
 * Pairs an invoice record with its images; Gson reads the images from attach_list, and
 * getAttachList is null when that key is absent.
 */
package cn.dalrelix.taxrefund.home.entities;

import cn.dalrelix.taxrefund.drawback.entities.InvoiceImage;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InvoiceEntity {
    private InvoiceInfo invoice;
    @SerializedName("attach_list")
    private List<InvoiceImage> attachList;

    public InvoiceInfo getInvoice() {
        return invoice;
    }

    public List<InvoiceImage> getAttachList() {
        return attachList;
    }
}
