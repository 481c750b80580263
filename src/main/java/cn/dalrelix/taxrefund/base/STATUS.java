/*
 * Integer status codes for invoices, and nested Order classes that pair each order stage's numeric
 * VALUE with its display NAME. Interface fields are implicitly constant, so callers compare a
 * stored status against these values.
 */
package cn.dalrelix.taxrefund.base;

public interface STATUS {
    public static int ALL_INVOICE = -1;     // 所有发票
    /**
     * TO_APPROVE and NOT_APPROVED are both 0, so a status of 0 matches either constant and the two
     * cannot be told apart by value.
     */
    public static int TO_APPROVE = 0;   // 待审核
    public static int NOT_APPROVED = 0;   // 未审核
    /**
     * APPROVED and PAID are both 10 in the same way, so a check against either one accepts the
     * other.
     */
    public static int APPROVED = 10;   // 已审核
    public static int PAID = 10;   // 已付款
    public static int RECEIVED = 20;   // 已收票
    public static int CONFIRMED = 30;   // 已确认

    /**
     * Each stage class holds a code and its label: 0 and 10 cover shipping, and 100 to 103 cover
     * the receiving and refunding stages.
     */
    class Order {
        public static class ALL {
            public static int VALUE = -1;
            public static String NAME = "所有";
        }

        public static class TO_SEND {
            public static int VALUE = 0;
            public static String NAME = "待发货";
        }

        public static class SENT {
            public static int VALUE = 10;
            public static String NAME = "已发货";
        }

        public static class RECEIVING {
            public static int VALUE = 100;
            public static String NAME = "待收票";
        }

        public static class RECEIVED {
            public static int VALUE = 101;
            public static String NAME = "已收票";
        }

        public static class REFUNDING {
            public static int VALUE = 102;
            public static String NAME = "退税中";
        }

        public static class REFUNDED {
            public static int VALUE = 103;
            public static String NAME = "已退税";
        }
    }
}
