/*
 * Wraps a paged server reply whose data object holds list_count and a list array. Each call
 * converts that list into ApprovedInvoice objects.
 */
package cn.dalrelix.taxrefund.drawback.results;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.drawback.entities.ApprovedInvoice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ApprovedInvoiceResult extends BaseResult {

    private JsonObject data;

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public int getCount() {
        // Returns 0 when data is absent; otherwise it returns the server's list_count as an int.
        return data == null ? 0 : data.get("list_count").getAsInt();
    }

    public List<ApprovedInvoice> getInvoices() {
        // Builds a new list on each call and parses every element with a fresh Gson. When data is
        // absent the result is an empty list, not null.
        List<ApprovedInvoice> list = new ArrayList<>();
        if (data != null) {
            JsonArray array = data.getAsJsonArray("list");
            for (JsonElement e : array) {
                list.add(new Gson().fromJson(e, ApprovedInvoice.class));
            }
        }
        return list;
    }
}
