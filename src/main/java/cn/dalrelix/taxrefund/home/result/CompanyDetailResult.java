/*
 * Response type extending BaseResult whose data field Gson parses directly into a CompanyDetail.
 */
package cn.dalrelix.taxrefund.home.result;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.home.entities.CompanyDetail;

public class CompanyDetailResult extends BaseResult {
    private CompanyDetail data;

    public CompanyDetail getData() {
        return data;
    }

    public void setData(CompanyDetail data) {
        this.data = data;
    }
}
