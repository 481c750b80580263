/*
 * A refund list row built in code through its constructor rather than parsed from JSON.
 */
package cn.dalrelix.taxrefund.home.entities;

/**
 * 退税列表的一行：公司、流水号、发票张数、税金和申请状态（0 未申请）
 */
public class DrawbackEntity {
    private String company;
    private String serialNumber;
    private int count;
    private float amount;
    private int status;

    public DrawbackEntity(String company, String serialNumber, int count, float amount, int status) {
        this.company = company;
        this.serialNumber = serialNumber;
        this.count = count;
        this.amount = amount;
        this.status = status;
    }

    public String getCompany() {
        return company;
    }

    public String getInfo() {
        // Example: serial S1, count 3 and amount 45.5f produce S1，3张发票，税金：￥45.5, and float
        // concatenation prints 45.0 for a whole amount.
        return serialNumber + "，" + count + "张发票，税金：￥" + amount;
    }

    public int getStatus() {
        return status;
    }
}
