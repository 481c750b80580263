/*
 * Unpacks a reply whose data holds an address object and a list array. When asked, Gson turns them
 * into a ReceiveAddress and ApprovedInvoice objects.
 */
package cn.dalrelix.taxrefund.drawback.results;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.drawback.entities.ApprovedInvoice;
import cn.dalrelix.taxrefund.drawback.entities.ReceiveAddress;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PreRefundResult extends BaseResult {

    private JsonObject data;

    public ReceiveAddress getAddress() {
        // Requires data to be set; the address key is parsed again on every call.
        return new Gson().fromJson(data.get("address"), ReceiveAddress.class);
    }

    public List<ApprovedInvoice> getList() {
        // Uses ApprovedInvoice, as ApprovedInvoiceResult does, so both lists follow the same field
        // mapping.
        List<ApprovedInvoice> list = new ArrayList<>();
        JsonArray array = data.getAsJsonArray("list");
        for (JsonElement e : array)
            list.add(new Gson().fromJson(e, ApprovedInvoice.class));
        return list;
    }
}
