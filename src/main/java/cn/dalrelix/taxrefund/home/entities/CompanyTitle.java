package cn.dalrelix.taxrefund.home.entities;

/**
 * company_title_list 里的一项；页面上还没有读它的字段
 */
public class CompanyTitle {
}
