/*
 * Carries the response's data field typed as UserStatistics, exposed through a plain getter and
 * setter.
 */
package cn.dalrelix.taxrefund.mine.results;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.mine.entities.UserStatistics;

public class UserStatisticsResult extends BaseResult {
    private UserStatistics data;

    public UserStatistics getData() {
        return data;
    }

    public void setData(UserStatistics data) {
        this.data = data;
    }
}
