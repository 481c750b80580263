/*
 * Reads report_count and the report_list array from the response data, mapping each array element
 * to a StatisticInfo with Gson.
 */
package cn.dalrelix.taxrefund.mine.results;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.mine.entities.StatisticInfo;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class StatisticResult extends BaseResult {
    private JsonObject data;

    public int getCount() {
        return data.get("report_count").getAsInt();
    }

    public List<StatisticInfo> getStatisticList() {
        List<StatisticInfo> dataList = new ArrayList<>();
        // Neither reader checks for null, so an absent data or report_list throws a
        // NullPointerException here or in getCount.
        JsonArray jsonArray = data.getAsJsonArray("report_list");
        for (JsonElement item : jsonArray) {
            dataList.add(new Gson().fromJson(item, StatisticInfo.class));
        }

        return dataList;
    }


}
