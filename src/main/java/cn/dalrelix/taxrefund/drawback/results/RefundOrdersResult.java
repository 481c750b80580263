/*
 * Unpacks a paged list of refund orders: list_count gives the count, and each list element becomes
 * a RefundOrder.
 */
package cn.dalrelix.taxrefund.drawback.results;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.drawback.entities.RefundOrder;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class RefundOrdersResult extends BaseResult {

    private JsonObject data;

    public int getCount() {
        // Reads list_count directly, so data must be set.
        return data.get("list_count").getAsInt();
    }

    public List<RefundOrder> getOrders() {
        // Rebuilds the list on each call, using a fresh Gson for each element.
        List<RefundOrder> list = new ArrayList<>();
        JsonArray array = data.getAsJsonArray("list");
        for (JsonElement e : array)
            list.add(new Gson().fromJson(e, RefundOrder.class));
        return list;
    }
}
