/*
 * Turns the withdraw_cash object inside the response data into a CashOrderDetail with Gson, or
 * returns null when data is absent.
 */
package cn.dalrelix.taxrefund.mine.results;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.mine.entities.CashOrderDetail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class CashOrderDetailResult extends BaseResult {

    private JsonObject data;

    public CashOrderDetail getDetail(){
        CashOrderDetail orderDetail = null;
        if (data != null){
            // The nested object is written back to a string and then parsed again. If
            // withdraw_cash is missing, getAsJsonObject yields null and toString throws.
            String json = data.getAsJsonObject("withdraw_cash").toString();
            orderDetail = new Gson().fromJson(json, CashOrderDetail.class);
        }
        return orderDetail;
    }
}
