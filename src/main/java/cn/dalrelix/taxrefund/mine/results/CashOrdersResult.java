/*
 * Builds a list of CashOrderEntity from the response data's list array, parsing each element with
 * Gson. The returned list is never null; it is empty when data is absent or list_count is not
 * positive.
 */
package cn.dalrelix.taxrefund.mine.results;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.mine.entities.CashOrderEntity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CashOrdersResult extends BaseResult {

    private JsonObject data;

    public List<CashOrderEntity> getCashOrders(){
        List<CashOrderEntity> orderList = new ArrayList<>();
        if (data != null){
            // list_count decides whether the array is read at all, so a count of 0 leaves the list
            // key untouched even if it is missing.
            int listCount = data.get("list_count").getAsInt();
            if (listCount > 0) {
                JsonArray arrayList = data.getAsJsonArray("list");
                for (JsonElement item : arrayList) {
                    CashOrderEntity orderEntity = new Gson().fromJson(item.toString(), CashOrderEntity.class);
                    orderList.add(orderEntity);
                }
            }
        }
        return orderList;
    }

}
