package cn.dalrelix.taxrefund.mine.entities;

/**
 * 提现订单列表的一项；页面还没有读它的字段
 */
public class CashOrderEntity {
}
