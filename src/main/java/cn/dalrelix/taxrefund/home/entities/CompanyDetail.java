/*
 * Holds a company's detail payload as Gson builds it: the company record itself, plus the titles
 * listed under the JSON key company_title_list.
 */
package cn.dalrelix.taxrefund.home.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompanyDetail {
    private CompanyInfo company;
    /**
     * Gson reads this list from company_title_list, so renaming the Java field does not change the
     * JSON key.
     */
    @SerializedName("company_title_list")
    private List<CompanyTitle> companyTitles;

    public CompanyInfo getCompany() {
        return company;
    }

    public void setCompany(CompanyInfo company) {
        this.company = company;
    }

    public List<CompanyTitle> getCompanyTitles() {
        return companyTitles;
    }

    public void setCompanyTitles(List<CompanyTitle> companyTitles) {
        this.companyTitles = companyTitles;
    }
}
