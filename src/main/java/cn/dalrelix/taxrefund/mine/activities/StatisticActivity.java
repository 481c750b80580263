/*
 * Shows a list of statistics for one report type, chosen by the "key_statistics_type" intent extra
 * and fetched from the server for the logged-in member. onCreate reads the type and the token
 * first, then sets up the header and the list adapter, and only then sends the request. The
 * success callback passes the parsed list to the adapter. Any type other than "invoice", including
 * a missing extra, gets the refund header and title.
 */
package cn.dalrelix.taxrefund.mine.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.mine.adapters.StatisticAdapter;
import cn.dalrelix.taxrefund.mine.entities.StatisticInfo;
import cn.dalrelix.taxrefund.mine.results.StatisticResult;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.RequestParam;
import cn.dalrelix.taxrefund.net.Urls;

import com.google.gson.Gson;

import java.util.List;

public class StatisticActivity extends BaseActivity {

    ListView lvStatistics;
    View headInvoice;
    View headRefund;

    StatisticAdapter mAdapter;
    List<StatisticInfo> mData;
    TokenInfo tokenInfo;
    String statisticsType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statistic);

        // This must run before initViews and getStatistic, because initViews branches on
        // statisticsType and the request reads tokenInfo.
        loadIntentData();
        initViews();

        getStatistic();
    }

    private void initViews() {
        headInvoice=findViewById(R.id.headInvoice);
        headRefund=findViewById(R.id.headRefund);

        // Calling equals on the literal means a null extra does not throw and falls through to the
        // refund branch; the invoice branch leaves header visibility as the layout defines it.
        if("invoice".equals(statisticsType)){
            initHeader(true, "发票统计");
        }else{
            headInvoice.setVisibility(View.GONE);
            headRefund.setVisibility(View.VISIBLE);
            initHeader(true, "退税统计");
        }
        lvStatistics = findViewById(R.id.lvStatistics);

        mAdapter = new StatisticAdapter(getActivity());
        lvStatistics.setAdapter(mAdapter);
    }

    private void loadIntentData() {
        statisticsType = getIntent().getStringExtra("key_statistics_type");
        tokenInfo= App.getInstance().getTokenInfo();
    }

    private void getStatistic(){
        RequestParam getParam=new RequestParam();
        // This requires a stored token, because a null TokenInfo throws NullPointerException here
        // before any request is sent.
        getParam.put("member_id",""+tokenInfo.getMemberId());
        getParam.put("member_token",tokenInfo.getToken());
        getParam.put("report_type",statisticsType);
        // Only the first page, at most 20 rows, is requested, and nothing here asks for further
        // pages.
        getParam.put("pn","0");
        getParam.put("ps","20");

        NetConnUtil.get(getActivity(), Urls.getStatistics, getParam, new NetCallback() {
            @Override
            public void onSuccess(String responseJson) {
                StatisticResult statisticResult=new Gson().fromJson(responseJson,StatisticResult.class);
                // On an unsuccessful result, or when onFailed runs, the adapter is left as it was
                // and the user is not told.
                if(statisticResult.isSuccess()){
                    mData=statisticResult.getStatisticList();
                    mAdapter.setData(mData);
                }
            }

            @Override
            public void onFailed(String exceptionMsg) {

            }
        });


    }
}
