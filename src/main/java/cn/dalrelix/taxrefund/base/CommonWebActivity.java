/*
 * Shows one of several fixed web pages in a WebView. The page is chosen by the int extra
 * key_web_type, holding a WebType constant, and the same switch picks the header title.
 */
package cn.dalrelix.taxrefund.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.net.Urls;

/**
 * 通用网页页面：key_web_type 选出要显示的页面和标题
 */
public class CommonWebActivity extends BaseActivity implements WebType {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);

        String url;
        String title;
        // A missing extra yields RefundProcess, and any value without its own case, that one
        // included, falls to the default branch.
        switch (getIntent().getIntExtra("key_web_type", RefundProcess)) {
            case Problems:
                url = Urls.webProblems;
                title = "常见问题";
                break;
            case RefundPolicy:
                url = Urls.webRefundNotice;
                title = "退税政策";
                break;
            case About:
                url = Urls.webAboutUs;
                title = "关于我们";
                break;
            case GetExamples:
                url = Urls.webExamples;
                title = "成功案例";
                break;
            case VersionDes:
                url = Urls.webVersionDes;
                title = "版本说明";
                break;
            case ServiceContacts:
                url = Urls.webServiceContacts;
                title = "联系客服";
                break;
            default:
                url = Urls.webRefundProcess;
                title = "退税流程";
                break;
        }
        initHeader(true, title);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
