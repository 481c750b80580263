/*
 * Unpacks the uploaded-invoice list reply: invoice_list_count gives the count, and invoice_list
 * holds UploadedInvoice entries that are parsed when asked for.
 */
package cn.dalrelix.taxrefund.drawback.results;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.drawback.entities.UploadedInvoice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class UploadInvoiceResult extends BaseResult {

    private JsonObject data;

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public int getCount() {
        // Returns 0 when data is absent; otherwise it reads invoice_list_count.
        return data == null ? 0 : data.get("invoice_list_count").getAsInt();
    }

    public List<UploadedInvoice> getInvoiceList() {
        List<UploadedInvoice> list = new ArrayList<>();
        // Requires data to hold invoice_list; an empty array gives an empty list, and the elements
        // are read by index in order.
        JsonArray array = data.getAsJsonArray("invoice_list");
        for (int i = 0; i < array.size(); i++)
            list.add(new Gson().fromJson(array.get(i), UploadedInvoice.class));
        return list;
    }
}
