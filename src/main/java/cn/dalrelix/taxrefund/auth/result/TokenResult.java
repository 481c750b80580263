/*
 * Typed reply wrapper: Gson fills data with TokenInfo, and getData returns null when no data is
 * sent.
 */
package cn.dalrelix.taxrefund.auth.result;

import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.BaseResult;

public class TokenResult extends BaseResult {
    private TokenInfo data;

    public TokenInfo getData() {
        return data;
    }
}
