package cn.dalrelix.taxrefund.mine.entities;

/**
 * 提现订单详情（withdraw_cash）；页面还没有读它的字段
 */
public class CashOrderDetail {
}
