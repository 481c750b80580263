/*
 * Response type extending BaseResult whose data field Gson parses directly into an InvoiceEntity.
 */
package cn.dalrelix.taxrefund.home.result;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.home.entities.InvoiceEntity;

public class InvoiceEntityResult extends BaseResult {
    private InvoiceEntity data;

    public InvoiceEntity getData() {
        return data;
    }

    public void setData(InvoiceEntity data) {
        this.data = data;
    }
}
