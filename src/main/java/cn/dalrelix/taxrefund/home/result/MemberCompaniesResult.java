/*
 * Response for a member's companies that keeps data as a raw JsonObject and extracts the company
 * records only on request. getCompanies walks company_member_list and parses each entry's nested
 * company object into a CompanyInfo, dropping the counters around it. The inner CompanyList
 * describes the same list as typed CompanyEntity items.
 */
package cn.dalrelix.taxrefund.home.result;

import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.home.entities.CompanyEntity;
import cn.dalrelix.taxrefund.home.entities.CompanyInfo;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MemberCompaniesResult extends BaseResult {
    private JsonObject data;

    public List<CompanyInfo> getCompanies(){
        List<CompanyInfo> companyList = new ArrayList<>();

        // A null data gives an empty list rather than null.
        if (data != null){
            JsonArray jsonArray = data.getAsJsonArray("company_member_list");

            // The returned list keeps the order of the JSON array, one CompanyInfo per entry.
            for (JsonElement object: jsonArray){
                JsonObject companyObj = object.getAsJsonObject();
                companyList.add(new Gson().fromJson(companyObj.get("company"), CompanyInfo.class));
            }
          }
        return companyList;
    }

    public class CompanyList{
        @SerializedName("company_member_list")
        private List<CompanyEntity> companies;

        public List<CompanyEntity> getCompanies() {
            return companies;
        }

        public void setCompanies(List<CompanyEntity> companies) {
            this.companies = companies;
        }
    }
}
