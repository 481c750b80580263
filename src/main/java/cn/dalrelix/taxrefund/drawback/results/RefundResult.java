/*
 * Carries a single RefundOrder as the reply's data, typed directly rather than held as a raw
 * JsonObject.
 */
package cn.dalrelix.taxrefund.drawback.results;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.drawback.entities.RefundOrder;

public class RefundResult extends BaseResult {

    private RefundOrder data;

    public RefundOrder getData() {
        return data;
    }

    public void setData(RefundOrder data) {
        this.data = data;
    }

}
