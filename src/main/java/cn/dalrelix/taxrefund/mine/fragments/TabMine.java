/*
 * The "mine" tab shows the member's avatar, nickname and four statistic counters, and links to the
 * profile, the two statistic lists, help and service contact. initViews binds the views, wires the
 * clicks and fetches user info once. onResume refetches the statistics on every resume and redraws
 * any cached userInfo. The profile screen starts with request code 19, and an OK result on return
 * fetches user info again. Both requests read the token from the App singleton, and a successful
 * statistics result is also stored back there.
 */
package cn.dalrelix.taxrefund.mine.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.auth.entities.UserInfo;
import cn.dalrelix.taxrefund.auth.result.UserInfoResult;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseFragment;
import cn.dalrelix.taxrefund.base.CommonWebActivity;
import cn.dalrelix.taxrefund.base.WebType;
import cn.dalrelix.taxrefund.mine.activities.HelpUsActivity;
import cn.dalrelix.taxrefund.mine.activities.ProfileActivity;
import cn.dalrelix.taxrefund.mine.activities.StatisticActivity;
import cn.dalrelix.taxrefund.mine.entities.UserStatistics;
import cn.dalrelix.taxrefund.mine.results.UserStatisticsResult;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.RequestParam;
import cn.dalrelix.taxrefund.net.Urls;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

public class TabMine extends BaseFragment implements View.OnClickListener, WebType {

    CircleImageView civHead;
    TextView tvNickname;
    TextView tvUploadCnt;
    TextView tvValidCnt;
    TextView tvOrderCnt;
    TextView tvTaxAmount;
    /**
     * This stays null until the first successful user info response; onResume checks it before
     * drawing.
     */
    UserInfo userInfo;


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tab_mine;
    }

    @Override
    public void initViews() {
        initHeader(R.string.title_mine);
        findViews();
        initEvents();

        // User info is fetched here once, while the statistics are left to onResume so they
        // refresh each time the tab comes back.
        executeGetUserInfo();
    }

    private void findViews() {
        tvNickname = (TextView) findViewById(R.id.tvNickname);
        civHead = (CircleImageView) findViewById(R.id.civHead);

        tvUploadCnt = (TextView) findViewById(R.id.tvUploadCount);
        tvValidCnt = (TextView) findViewById(R.id.tvValidCount);
        tvOrderCnt = (TextView) findViewById(R.id.tvRefundCnt);
        tvTaxAmount = (TextView) findViewById(R.id.tvRefundAmount);
    }

    private void initEvents() {
        findViewById(R.id.viewProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 19 must match the check in onActivityResult for the profile return
                // to trigger a reload.
                startActivityForResult(new Intent(getActivity(), ProfileActivity.class), 19);
            }
        });
        findViewById(R.id.viewInvoiceStatistic).setOnClickListener(this);
        findViewById(R.id.viewRefundStatistic).setOnClickListener(this);
        findViewById(R.id.viewHelpUs).setOnClickListener(this);
        findViewById(R.id.viewContactService).setOnClickListener(this);
    }

    private void executeGetUserInfo() {
        TokenInfo tokenInfo = App.getInstance().getTokenInfo();
        RequestParam getParam = new RequestParam();
        getParam.put("member_id", "" + tokenInfo.getMemberId());
        getParam.put("member_token", tokenInfo.getToken());

        NetConnUtil.get(getActivity(), Urls.getUserInfo, getParam, new NetCallback() {
            @Override
            public void onSuccess(String responseJson) {
                UserInfoResult userInfoResult = new Gson().fromJson(responseJson, UserInfoResult.class);
                if (userInfoResult.isSuccess()) {
                    userInfo = userInfoResult.getData();
                    // The catch stops an exception from the image load from skipping the nickname
                    // update below.
                    try {
                        Glide.with(getActivity()).load(userInfo.getHeadImage()).placeholder(R.mipmap.ic_head).error(R.mipmap.ic_head_def).dontAnimate().into(civHead);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tvNickname.setText(userInfo.getNickName());
                }
            }

            @Override
            public void onFailed(String exceptionMsg) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The statistics are fetched on every resume, so the counters change after the user comes
        // back from other screens.
        this.executeGetMyStatistics();

        // Before the first user info response arrives this is skipped, and the success callback
        // fills in the views itself.
        if (userInfo != null) {
            Glide.with(getActivity()).load(userInfo.getHeadImage()).placeholder(R.mipmap.ic_head).error(R.mipmap.ic_head_def).dontAnimate().into(civHead);
            tvNickname.setText(userInfo.getNickName());
        }
    }

    /**
     * 获取当前用户统计信息
     */
    private void executeGetMyStatistics() {
        TokenInfo tokenInfo = App.getInstance().getTokenInfo();
        RequestParam getParam = new RequestParam();
        getParam.put("member_id", "" + tokenInfo.getMemberId());
        getParam.put("member_token", tokenInfo.getToken());

        NetConnUtil.get(getActivity(), Urls.getMyStatistics, getParam, new NetCallback() {

            @Override
            public void onSuccess(String responseJson) {
                UserStatisticsResult statisticsResult=new Gson().fromJson(responseJson,UserStatisticsResult.class);
                if(statisticsResult.isSuccess()){
                    // The same data is both stored in App for other screens to read and drawn into
                    // this tab's counters.
                    App.getInstance().setStatistics(statisticsResult.getData());
                    updateStatistics(statisticsResult.getData());
                }
            }

            @Override
            public void onFailed(String exceptionMsg) {

            }
        });
    }

    private void updateStatistics(UserStatistics userStatistics) {
        // Null data leaves the previous texts in place; "" + value turns an int such as 12 into
        // "12" and a float through Float.toString.
        if (userStatistics != null) {
            tvUploadCnt.setText("" + userStatistics.getInvoiceQuantity());
            tvValidCnt.setText("" + userStatistics.getTaxQuantity());
            tvOrderCnt.setText("" + userStatistics.getRefundOrderQuantity());
            tvTaxAmount.setText("" + userStatistics.getPaymentAmount());
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Both statistic entries open StatisticActivity, and only the "invoice" or "refund" extra
        // decides which header and report type it uses.
        switch (v.getId()) {
            case R.id.viewInvoiceStatistic:
                intent.setClass(getActivity(), StatisticActivity.class);
                intent.putExtra("key_statistics_type", "invoice");
                break;
            case R.id.viewRefundStatistic:
                intent.setClass(getActivity(), StatisticActivity.class);
                intent.putExtra("key_statistics_type", "refund");
                break;
            case R.id.viewHelpUs:
                intent.setClass(getActivity(), HelpUsActivity.class);
                break;
            case R.id.viewContactService:
                intent.setClass(getActivity(), CommonWebActivity.class);
                intent.putExtra("key_web_type", ServiceContacts);
                break;
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled profile screen, or any other request code, leaves the shown user info
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 19) {
            executeGetUserInfo();
        }
    }
}
