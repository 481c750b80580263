/*
 * Builds the address of each web page and API endpoint once, at class load, by joining a host with
 * a fixed path. The isProd constant selects the production or test hosts for the API, web and CDN
 * bases. Switching environments therefore means changing that constant and rebuilding. All
 * endpoint strings are public static final, so callers read them directly and they cannot change
 * after class initialisation. Both web host constants hold the same value, so web page addresses
 * are identical in either mode.
 */
package cn.dalrelix.taxrefund.net;

public class Urls {

    /**
     * Read only by static initialisers below, so it fixes every derived address for the lifetime
     * of the process.
     */
    private static final boolean isProd = true;

    // 生产环境
    private static final String PROD_HOST = "https://api.taxservice.example";
    private static final String PROD_WEB_HOST = "https://www.taxservice.example";
    private static final String QI_PROD = "http://cdn.taxservice.example/";

    // 测试环境
    private static final String TEST_HOST = "https://api-test.taxservice.example";
    private static final String TEST_WEB_HOST = "https://www.taxservice.example";
    private static final String QI_TEST = "http://cdn-test.taxservice.example/";

    /**
     * QI_HOST ends with a slash, unlike HOST, so anything appended to it goes on without a leading
     * slash.
     */
    public static final String QI_HOST = isProd? QI_PROD : QI_TEST;

    /**
     * HOST has no trailing slash, and every endpoint path below starts with one. The system
     * property taxrefund.host, when set, takes its place.
     */
    private static final String HOST = System.getProperty("taxrefund.host", isProd ? PROD_HOST : TEST_HOST);

    /**
     * WEB_HOST is picked by isProd alone and ignores the taxrefund.host property. Overriding that
     * property moves API calls but leaves the web pages on their fixed host.
     */
    private static final String WEB_HOST = isProd? PROD_WEB_HOST : TEST_WEB_HOST;

    // 网页
    public static final String webProblems = WEB_HOST + "/faq/";

    public static final String webServiceContacts = WEB_HOST + "/app/contactus";

    public static final String webAboutUs = WEB_HOST + "/app/aboutus/";

    public static final String webRefundNotice = WEB_HOST + "/category/tax-refund-notice/"; // 退税提示页面

    public static final String webRefundProcess = WEB_HOST + "/app/app-refund-step/"; // 退税流程

    public static final String webExamples = WEB_HOST + "/app/tax-demo/";  // 成绩案例

    /**
     * This page is built on HOST rather than WEB_HOST, so it follows the API host and any
     * taxrefund.host override.
     */
    public static final String webVersionDes = HOST + "/app/version"; // 版本更新说明

    public static final String videoUrl = WEB_HOST + "/video/";

    /**
     * From here on, every address is an API endpoint under HOST plus /api/v1, so changing the API
     * version means editing each path.
     */
    public static final String getValidateCode = HOST + "/api/v1/auth/validateCode";

    public static final String getRefundOrders = HOST + "/api/v1/refundOrder/refundOrderList";

    public static final String register = HOST + "/api/v1/auth/register";

    public static final String login = HOST + "/api/v1/auth/login";

    public static final String forget = HOST + "/api/v1/auth/forget";

    public static final String bindUmeng = HOST + "/api/v1/member/bindUmeng";

    public static final String updateProfile = HOST + "/api/v1/member/update";

    public static final String modifyPassword = HOST + "/api/v1/member/changePassword";

    public static final String modifyPhone = HOST + "/api/v1/member/changeMobile";

    public static final String bindPhone = HOST + "/api/v1/member/bindMobile";

    public static final String getCompanies = HOST + "/api/v1/index/memberCompanyList";

    public static final String checkVersion = HOST + "/api/v1/system/checkNewVersion";

    public static final String searchCompanies = HOST + "/api/v1/company/companyList";

    public static final String myFavoriteCompanies = HOST + "/api/v1/member/companySubscribeList";

    public static final String getCompanyDetail = HOST + "/api/v1/company/companyInfo";

    public static final String subscribe = HOST + "/api/v1/member/subscribe";

    public static final String preRefund = HOST + "/api/v1/refundOrder/preAdd";

    public static final String submitRefund = HOST + "/api/v1/refundOrder/add";

    public static final String getOrderDetail = HOST + "/api/v1/refundOrder/refundOrderInfo";

    public static final String confirmReceive = HOST + "/api/v1/withdraw/confirm"; // 确认收款

    public static final String invoiceList = HOST + "/api/v1/invoice/invoiceList";

    public static final String addInvoice = HOST + "/api/v1/invoice/invoiceAdd";

    public static final String getInvoiceInfo = HOST + "/api/v1/invoice/invoiceInfo"; // 获取发票详情

    public static final String approvedInvoices = HOST + "/api/v1/taxReceipt/taxReceiptList";

    public static final String getCashList = HOST + "/api/v1/withdraw/withdrawList";

    public static final String getCashOrderInfo = HOST + "/api/v1/withdraw/withdrawInfo";

    public static final String cashApply = HOST + "/api/v1/withdraw/apply";

    public static final String proposal = HOST + "/api/v1/member/proposal";

    public static final String openLogin = HOST + "/api/v1/auth/open";

    public static final String getUserInfo = HOST + "/api/v1/member/info";

    public static final String getStatus = HOST + "/api/v1/auth/status";

    public static final String getMyStatistics = HOST + "/api/v1/member/statistics";

    public static final String getStatistics = HOST + "/api/v1/member/reportList";

    public static final String getUploadToken = HOST + "/api/v1/file/uploadToken";

    public static final String uploadImage = HOST + "/api/v1/file/uploadPic";
}
