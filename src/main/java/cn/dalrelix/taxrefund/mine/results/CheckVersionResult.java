/*
 * Carries the response's data field typed as NewVersionInfo, exposed through a plain getter and
 * setter.
 */
package cn.dalrelix.taxrefund.mine.results;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.mine.entities.NewVersionInfo;

public class CheckVersionResult extends BaseResult {

    private NewVersionInfo data;

    public NewVersionInfo getData() {
        return data;
    }

    public void setData(NewVersionInfo data) {
        this.data = data;
    }

}
