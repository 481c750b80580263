/*
 * Typed reply wrapper: Gson fills data with UserInfo, and getData returns null when no data is
 * sent.
 */
package cn.dalrelix.taxrefund.auth.result;

import cn.dalrelix.taxrefund.auth.entities.UserInfo;
import cn.dalrelix.taxrefund.base.BaseResult;

public class UserInfoResult extends BaseResult {
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }
}
