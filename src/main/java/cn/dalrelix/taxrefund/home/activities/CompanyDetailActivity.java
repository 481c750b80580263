/*
 * Shows one company's details, picked by the int id passed under "key_company_id", and lets the
 * signed-in member follow or unfollow it. onCreate reads the token, binds the views and then
 * fetches the detail. The follow button posts to the subscribe endpoint. Both requests share
 * companyInfo, which refreshViews reads to fill the texts and the button label. They also share
 * isBusy, which each request sets before sending and clears in both callbacks, so a click during
 * any request only shows a toast.
 */
package cn.dalrelix.taxrefund.home.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.home.entities.CompanyInfo;
import cn.dalrelix.taxrefund.home.result.CompanyDetailResult;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.RequestParam;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.LogUtil;
import cn.dalrelix.taxrefund.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class CompanyDetailActivity extends BaseActivity
{
    private TextView tvCompanyName;
    private TextView tvAddress;
    private TextView tvNameEN;
    private TextView tvAddressEN;
    Button btnFavorite;

    /**
     * Id read from the intent, or 0 when the extra is missing; both requests send it as it is.
     */
    private int theCompanyId;
    /**
     * Taken once in onCreate. Both requests send its member id, and only the follow post also
     * sends its token.
     */
    TokenInfo tokenInfo;
    /**
     * Stays null until the detail request succeeds; while it is null, refreshViews leaves the
     * views untouched.
     */
    CompanyInfo companyInfo;

    boolean isBusy = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail);
        initHeader(true, R.string.title_company);

        tokenInfo = App.getInstance().getTokenInfo();

        // The id and the views must be ready before the fetch, since the request sends
        // theCompanyId and its callback writes into the views.
        loadIntentData();
        initViews();

        getCompanyDetail();
    }

    private void loadIntentData()
    {
        theCompanyId = getIntent().getIntExtra("key_company_id", 0);
    }

    private void initViews()
    {
        tvCompanyName = findViewById(R.id.tvCompanyName);
        tvAddress = findViewById(R.id.tvAddress);
        tvNameEN = findViewById(R.id.tvNameEN);
        tvAddressEN = findViewById(R.id.tvAddressEN);
        btnFavorite = findViewById(R.id.btnFavorite);

        btnFavorite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // isBusy is also true while the first detail fetch is running, so a click before
                // the detail arrives is refused as well.
                if (isBusy)
                    toastShort("正在请求，请稍后！");
                else
                    requestFavorite();
            }
        });
    }

    /**
     * The same endpoint both follows and unfollows. On success the local flag is flipped instead
     * of fetching the detail again, so the button label switches between its two texts.
     */
    private void requestFavorite()
    {
        JsonObject postObj = new JsonObject();
        postObj.addProperty("member_id", tokenInfo.getMemberId());
        postObj.addProperty("member_token", tokenInfo.getToken());
        postObj.addProperty("id", theCompanyId);

        // Set before sending so that a second click during this post is refused; both callbacks
        // clear it.
        isBusy = true;

        NetConnUtil.post(getActivity(), Urls.subscribe, postObj.toString(), new NetCallback()
        {
            @Override
            public void onFailed(String exceptionMsg)
            {
                isBusy = false;
                toastShort("失败！" +exceptionMsg);
            }

            @Override
            public void onSuccess(String responseJson)
            {
                isBusy = false;
                BaseResult baseResult = new Gson().fromJson(responseJson, BaseResult.class);
                if (baseResult.isSuccess())
                {
                    // Without a loaded detail there is no flag to flip; refreshViews shows nothing then.
                    if (companyInfo != null)
                        companyInfo.setSubscribe(!companyInfo.isSubscribe());
                    refreshViews();
                }
                else
                    toastShort("失败！" + baseResult.getDebugMsg());
            }
        });
    }

    /**
     * Sends the id and member id as strings. A failure only clears isBusy, so the screen stays
     * empty and no message is shown.
     */
    private void getCompanyDetail()
    {
        isBusy = true;

        RequestParam getParam = new RequestParam();
        getParam.put("id", "" + theCompanyId);
        getParam.put("member_id", "" +tokenInfo.getMemberId());

        NetConnUtil.get(getActivity(), Urls.getCompanyDetail, getParam, new NetCallback()
        {
            @Override
            public void onFailed(String exceptionMsg)
            {
                isBusy = false;
            }

            @Override
            public void onSuccess(String responseJson)
            {
                LogUtil.out("详情：%s", responseJson);
                isBusy = false;

                CompanyDetailResult detailResult = new Gson().fromJson(responseJson, CompanyDetailResult.class);
                if (detailResult.isSuccess())
                {
                    // Replaces any earlier companyInfo, including one whose subscribe flag was
                    // flipped locally.
                    companyInfo = detailResult.getData().getCompany();
                    refreshViews();
                }
            }
        });
    }

    private void refreshViews()
    {
        if (companyInfo != null)
        {
            tvCompanyName.setText(companyInfo.getName());
            tvAddress.setText(companyInfo.getAddress());

            // A blank English field gets a placeholder; otherwise a prefix is added, so a nameEN
            // of "Foo Ltd" shows as "Title:Foo Ltd".
            if (StringUtil.isBlank(companyInfo.getNameEN()))
                tvNameEN.setText("[ Name in English is Unknown ]");
            else
                tvNameEN.setText("Title:" +companyInfo.getNameEN());

            if (StringUtil.isBlank(companyInfo.getAddressEN()))
                tvAddressEN.setText("[ Address in English is Unknown ]");
            else
                tvAddressEN.setText("Address:" +companyInfo.getAddressEN());

            // The label offers the opposite of the current state: a followed company offers to
            // unfollow.
            if (companyInfo.isSubscribe())
                btnFavorite.setText("取消关注");
            else
                btnFavorite.setText("关注");
        }
    }
}
