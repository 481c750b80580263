/*
 * Unpacks a refund order detail reply. When asked, it parses refund_order into an OrderDetail and
 * each item_list element into an InvoiceImage.
 */
package cn.dalrelix.taxrefund.drawback.results;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.drawback.entities.InvoiceImage;
import cn.dalrelix.taxrefund.drawback.entities.OrderDetail;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailResult extends BaseResult {

    private JsonObject data;

    public OrderDetail getDetail() {
        // Requires data to be set; each call parses again, so repeated calls return separate
        // OrderDetail objects.
        return new Gson().fromJson(data.get("refund_order"), OrderDetail.class);
    }

    public List<InvoiceImage> getInvoices() {
        // Rebuilds the list on each call and requires data to hold an item_list array.
        List<InvoiceImage> list = new ArrayList<>();
        JsonArray array = data.getAsJsonArray("item_list");
        for (JsonElement e : array)
            list.add(new Gson().fromJson(e, InvoiceImage.class));
        return list;
    }
}
