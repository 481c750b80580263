/*
 * Unpacks an invoice detail reply whose data holds one invoice object and an attach_list array of
 * images. Each part is parsed with Gson only when its getter is called.
 */
package cn.dalrelix.taxrefund.drawback.results;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.drawback.entities.InvoiceImage;
import cn.dalrelix.taxrefund.drawback.entities.UploadedInvoice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class InvoiceDetailResult extends BaseResult {

    private JsonObject data;

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public UploadedInvoice getInvoiceInfo() {
        // Returns null when data is absent, so a caller must check the result before using it.
        // Otherwise it parses the invoice key into an UploadedInvoice.
        return data != null ? new Gson().fromJson(data.get("invoice"), UploadedInvoice.class) : null;
    }

    public List<InvoiceImage> getAttach() {
        List<InvoiceImage> list = new ArrayList<>();
        if (data != null) {
            JsonArray array = data.getAsJsonArray("attach_list");
            // Covers a missing attach_list and an empty array, so both cases give an empty list.
            if (array != null && array.size() > 0) {
                for (JsonElement e : array)
                    list.add(new Gson().fromJson(e, InvoiceImage.class));
            }
        }
        return list;
    }
}
