/*
 * Search response whose data stays a raw JsonObject. getCount reads company_count, and
 * getCompanies parses each company_list element into a CompanyInfo, in array order.
 */
package cn.dalrelix.taxrefund.home.result;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.home.entities.CompanyInfo;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SearchCompanyResult extends BaseResult {
    private JsonObject data;

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    /**
     * Read from the server's company_count field, independent of how many items company_list
     * holds.
     */
    public int getCount(){
        return  data.get("company_count").getAsInt();
    }

    /**
     * Expects data to be set; unlike MemberCompaniesResult.getCompanies, it has no empty-list path
     * for a missing payload.
     */
    public List<CompanyInfo> getCompanies(){
        List<CompanyInfo> companyList = new ArrayList<>();

        JsonArray jsonArray = data.getAsJsonArray("company_list");
        for (JsonElement item: jsonArray){
            companyList.add(new Gson().fromJson(item, CompanyInfo.class));
        }
        return companyList;
    }
}
