/*
 * Shows the member's refund orders in a pull-to-refresh list, filtered by a chosen company and
 * order status. onCreate reads the token, wires the views and listeners, then loads the first
 * page. Pulling down or picking a filter calls getOrders, which resets pn to 1 and replaces the
 * rows; pulling up calls getMoreOrders, which advances pn and appends. Both requests send the same
 * member, paging and filter parameters, so whatever companyId and statusInt the option dialogs
 * last set shapes every later load. refundOrders mirrors the adapter's rows so that a tapped row
 * can be mapped back to an order id for OrderDetailActivity.
 */
package cn.dalrelix.taxrefund.drawback.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.base.STATUS;
import cn.dalrelix.taxrefund.drawback.adapters.OrderAdapter;
import cn.dalrelix.taxrefund.drawback.entities.RefundOrder;
import cn.dalrelix.taxrefund.drawback.results.RefundOrdersResult;
import cn.dalrelix.taxrefund.home.adapters.SelectCompanyAdapter;
import cn.dalrelix.taxrefund.home.adapters.SelectStatusAdapter;
import cn.dalrelix.taxrefund.home.entities.CompanyInfo;
import cn.dalrelix.taxrefund.home.entities.StatusEntity;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.RequestParam;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.DialogUtil;
import cn.dalrelix.taxrefund.utils.TestUtil;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class RefundOrdersActivity extends BaseActivity {
    PullToRefreshListView lvRefundOrders;
    OrderAdapter orderAdapter;

    // Select Company
    SelectCompanyAdapter companyAdapter;
    /**
     * Indexed by the dialog's click position, so it must stay in the same order as the data given
     * to companyAdapter.
     */
    List<CompanyInfo> myCompanyData;
    /**
     * Starts at 0, so the first company is marked as selected before any pick, while companyId
     * stays 0 until the user actually chooses one.
     */
    int companySelectedIndex;
    int companyId = 0;

    // Select Status
    SelectStatusAdapter statusAdapter;
    List<StatusEntity> myStatusData;
    int statusSelectedIndex;
    /**
     * Sent as order_status; starting at STATUS.Order.ALL means the first load asks for that value.
     */
    int statusInt = STATUS.Order.ALL.VALUE;

    TextView tvSelectedCompany, tvSelectedStatus;
    /**
     * Holds whichever options dialog was opened last, so each item listener can dismiss it after a
     * choice.
     */
    Dialog theDialog;

    /**
     * Kept in step with the adapter's rows: replaced on each successful getOrders and appended to
     * on each successful getMoreOrders.
     */
    List<RefundOrder> refundOrders = new ArrayList<>();
    TokenInfo tokenInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_orders);
        initHeader(true, "我的订单");

        // Read before getOrders runs, because every request takes member_id and member_token from
        // it.
        tokenInfo = App.getInstance().getTokenInfo();

        initViews();
        initEvents();
        // The first load uses the default filters: companyId 0 and the STATUS.Order.ALL value.
        getOrders();
    }

    private void initViews() {
        lvRefundOrders = findViewById(R.id.lvRefundOrders);
        orderAdapter = new OrderAdapter(getActivity());
        lvRefundOrders.setAdapter(orderAdapter);
        // BOTH enables pulling down to reload from the start and pulling up to fetch the next
        // batch.
        lvRefundOrders.setMode(PullToRefreshBase.Mode.BOTH);
        lvRefundOrders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMoreOrders();
            }
        });

        initSelectOptions();
    }

    private void initSelectOptions() {
        // 公司
        tvSelectedCompany = findViewById(R.id.tvSelectedCompany);
        companyAdapter = new SelectCompanyAdapter(getActivity());
        myCompanyData = App.getInstance().getMyCompanies();
        companyAdapter.setData(myCompanyData);
        companyAdapter.setSelected(companySelectedIndex);

        findViewById(R.id.viewSelectCompany).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                theDialog = DialogUtil.showOptions(getActivity(), companyAdapter, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        companySelectedIndex = position;
                        companyAdapter.setSelected(companySelectedIndex);

                        CompanyInfo item = myCompanyData.get(position);
                        // A null entry still gets a label showing its position, e.g. position 2
                        // reads 未知公司[ 2 ], and companyId falls back to 0.
                        if (item == null) {
                            tvSelectedCompany.setText("未知公司[ " + position + " ]");
                            companyId = 0;
                        } else {
                            tvSelectedCompany.setText(item.getName());
                            companyId = item.getId();
                        }
                        // A new company restarts from pn 1 and replaces the rows rather than
                        // appending to them.
                        getOrders();
                        theDialog.dismiss();
                    }
                });
            }
        });

        // 状态
        tvSelectedStatus = findViewById(R.id.tvSelectedStatus);
        statusAdapter = new SelectStatusAdapter(getActivity());
        // The clicked position indexes this same list for both the label text and the status
        // value.
        myStatusData = TestUtil.getOrderStatus();
        statusAdapter.setData(myStatusData);
        statusAdapter.setSelected(statusSelectedIndex);

        findViewById(R.id.viewSelectStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                theDialog = DialogUtil.showOptions(getActivity(), statusAdapter, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        statusSelectedIndex = position;
                        statusAdapter.setSelected(statusSelectedIndex);
                        tvSelectedStatus.setText(myStatusData.get(position).getStatusName());
                        statusInt = myStatusData.get(position).getStatus();
                        getOrders();
                        theDialog.dismiss();
                    }
                });
            }
        });
    }

    private void initEvents() {
        lvRefundOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // Positions count the pull-to-refresh header row as 0, so the first order sits at
                // position 1; subtracting one maps the row back to refundOrders.
                intent.putExtra("key_order_id", refundOrders.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    private void getOrders() {
        // Resetting to 1 means a later getMoreOrders asks for 2, then 3, counting on from this
        // fresh start.
        pn = 1;

        RequestParam getParam = new RequestParam();
        getParam.put("member_id", "" + tokenInfo.getMemberId());
        getParam.put("member_token", tokenInfo.getToken());
        getParam.put("pn", pn.toString());
        getParam.put("ps", ps.toString());
        // Both filters go out as strings; companyId 0 is sent when no company has been resolved.
        getParam.put("order_status", "" + statusInt);
        getParam.put("company_id", "" + companyId);

        NetConnUtil.get(getActivity(), Urls.getRefundOrders, getParam, new NetCallback() {
            @Override
            public void onFailed(String exceptionMsg) {
                lvRefundOrders.onRefreshComplete();
            }

            @Override
            public void onSuccess(String responseJson) {
                RefundOrdersResult ordersResult = new Gson().fromJson(responseJson, RefundOrdersResult.class);
                if (ordersResult.isSuccess()) {
                    // Replaces rather than appends, so a pull down or a filter change drops any
                    // rows loaded by getMoreOrders.
                    refundOrders = ordersResult.getOrders();
                    orderAdapter.setData(refundOrders);
                }
                // Called on both success and failure so the refresh indicator always stops; a
                // response that is not a success leaves the old rows shown.
                lvRefundOrders.onRefreshComplete();
            }
        });
    }

    private void getMoreOrders() {
        // Advances before building the request so it asks for the next batch; e.g. after getOrders
        // set 1, this sends 2.
        pn++;

        RequestParam getParam = new RequestParam();
        getParam.put("member_id", "" + tokenInfo.getMemberId());
        getParam.put("member_token", tokenInfo.getToken());
        getParam.put("pn", pn.toString());
        getParam.put("ps", ps.toString());
        getParam.put("order_status", "" + statusInt);
        getParam.put("company_id", "" + companyId);

        NetConnUtil.get(getActivity(), Urls.getRefundOrders, getParam, new NetCallback() {
            @Override
            public void onFailed(String exceptionMsg) {
                // Undoes the increment so the next pull up asks for the same pn again instead of
                // skipping it.
                pn--;
                lvRefundOrders.onRefreshComplete();
            }

            @Override
            public void onSuccess(String responseJson) {
                RefundOrdersResult ordersResult = new Gson().fromJson(responseJson, RefundOrdersResult.class);
                if (ordersResult.isSuccess()) {
                    // Appends to the list of the earlier pages, empty until a getOrders succeeds.
                    // Both lists get the same items so click positions stay aligned.
                    refundOrders.addAll(ordersResult.getOrders());
                    orderAdapter.addData(ordersResult.getOrders());
                } else {
                    // The same rollback applies when the server answers but does not report
                    // success.
                    pn--;
                }
                lvRefundOrders.onRefreshComplete();
            }
        });
    }

}
