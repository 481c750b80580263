/*
 * Reads the integer id field from the response's data object, returning -1 when data is absent.
 */
package cn.dalrelix.taxrefund.mine.results;

import cn.dalrelix.taxrefund.base.BaseResult;

import com.google.gson.JsonObject;

public class ApplyCashResult extends BaseResult {
    public int getAppliedId(){
        return data != null ? data.get("id").getAsInt() : -1;
    }

    private JsonObject data;
}
