/*
 * Response type extending BaseResult whose data field Gson parses directly into an InvoiceImage.
 */
package cn.dalrelix.taxrefund.home.result;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.drawback.entities.InvoiceImage;

public class UploadInvoiceResult extends BaseResult {
    private InvoiceImage data;

    public InvoiceImage getData() {
        return data;
    }

    public void setData(InvoiceImage data) {
        this.data = data;
    }
}
