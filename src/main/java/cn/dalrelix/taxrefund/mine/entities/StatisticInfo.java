/*
 * The keys period, qty and amount map straight to fields, and missing numbers parse as 0.
 */
package cn.dalrelix.taxrefund.mine.entities;

/**
 * 统计报表的一行：期间（月份）、数量和金额。发票统计里是上传张数和有效税金，退税统计里是订单数和退税金额
 */
public class StatisticInfo {
    private String period;
    private int qty;
    private float amount;

    public String getPeriod() {
        return period;
    }

    public int getQty() {
        return qty;
    }

    public float getAmount() {
        return amount;
    }
}
