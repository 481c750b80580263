/*
 * Lists the member's uploaded invoices, with pull-to-refresh paging and a status filter. The first
 * load and each pull-down call getInvoiceList, which asks for page 1 and replaces the adapter
 * data. Each pull-up calls getMoreInvoiceList, which advances pn before sending, appends the rows
 * on success, and steps pn back on failure. The status picker changes statusInt and reloads page
 * 1, so every request carries the current filter. Tapping a row opens InvoiceDetailActivity for
 * that invoice's id.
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
import cn.dalrelix.taxrefund.drawback.adapters.UploadedInvoiceAdapter;
import cn.dalrelix.taxrefund.drawback.entities.UploadedInvoice;
import cn.dalrelix.taxrefund.drawback.results.UploadInvoiceResult;
import cn.dalrelix.taxrefund.home.adapters.SelectStatusAdapter;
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

import java.util.List;

/**
 * 我的发票
 */
public class MyInvoiceActivity extends BaseActivity {
    TokenInfo tokenInfo;

    PullToRefreshListView lvInvoices;
    UploadedInvoiceAdapter invoiceAdapter;

    TextView tvSelectedStatus;
    SelectStatusAdapter statusAdapter;
    List<StatusEntity> myStatusData;
    Dialog theDialog;
    /**
     * Index into myStatusData of the highlighted option; it starts at 0, so the first option is
     * marked before any choice is made.
     */
    int statusSelectedIndex;
    /**
     * The status code sent as "status". It starts at STATUS.ALL_INVOICE and is set apart from the
     * index, so the two agree only after a pick in the dialog.
     */
    int statusInt = STATUS.ALL_INVOICE;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invoice);
        initHeader(true, R.string.title_my_invoice);

        tokenInfo = App.getInstance().getTokenInfo();

        lvInvoices = findViewById(R.id.lvMyInvoices);
        invoiceAdapter = new UploadedInvoiceAdapter(getActivity());
        lvInvoices.setAdapter(invoiceAdapter);
        lvInvoices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // the pull-to-refresh header occupies position 0
                final UploadedInvoice item = invoiceAdapter.getItem(position - 1);
                Intent intent = new Intent(getActivity(), InvoiceDetailActivity.class);
                // The key must match the "key_invoice_id" extra that InvoiceDetailActivity reads.
                intent.putExtra("key_invoice_id", item.getId());
                startActivity(intent);
            }
        });
        // BOTH enables pull-down and pull-up; OnRefreshListener2 sends them to the reload and to
        // the next-page load.
        lvInvoices.setMode(PullToRefreshBase.Mode.BOTH);
        lvInvoices.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getInvoiceList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMoreInvoiceList();
            }
        });

        initStatusPopWindow();

        getInvoiceList();
    }

    private void getInvoiceList() {

        // Page 1 is asked for, and pn is reset only once it has replaced the rows, so after a failed
        // reload the following pull-ups go on after the rows still shown.
        RequestParam getParam = new RequestParam();
        getParam.put("member_id", tokenInfo.getMemberId() + "");
        getParam.put("member_token", tokenInfo.getToken());
        getParam.put("pn", "1");
        // ps is the page size, and both requests send the same value, so page numbers line up
        // across reloads and pull-ups.
        getParam.put("ps", ps.toString());
        getParam.put("status", statusInt + "");

        NetConnUtil.get(getActivity(), Urls.invoiceList, getParam, new NetCallback() {
            @Override
            public void onSuccess(String responseJson) {
                UploadInvoiceResult invoiceResult =
                        new Gson().fromJson(responseJson, UploadInvoiceResult.class);
                if (invoiceResult.isSuccess()) {
                    pn = 1;
                    List<UploadedInvoice> data = invoiceResult.getInvoiceList();
                    invoiceAdapter.setData(data);
                }
                // The refresh indicator is stopped on success, rejection and failure alike, so the
                // list never stays stuck in its loading state.
                lvInvoices.onRefreshComplete();
            }

            @Override
            public void onFailed(String exceptionMsg) {
                lvInvoices.onRefreshComplete();
            }
        });
    }

    private void getMoreInvoiceList() {

        // pn moves ahead before the request; for example, pn 1 asks for page 2, and a failure sets
        // it back to 1 so the next pull-up asks for page 2 again.
        pn++;

        RequestParam getParam = new RequestParam();
        getParam.put("member_id", tokenInfo.getMemberId() + "");
        getParam.put("member_token", tokenInfo.getToken());
        getParam.put("pn", pn.toString());
        getParam.put("ps", ps.toString());
        getParam.put("status", statusInt + "");

        NetConnUtil.get(getActivity(), Urls.invoiceList, getParam, new NetCallback() {
            @Override
            public void onSuccess(String responseJson) {
                UploadInvoiceResult invoiceResult =
                        new Gson().fromJson(responseJson, UploadInvoiceResult.class);
                if (invoiceResult.isSuccess()) {
                    List<UploadedInvoice> data = invoiceResult.getInvoiceList();
                    // Rows are appended after the ones already shown rather than replacing them.
                    invoiceAdapter.addData(data);
                } else {
                    // A rejected reply counts as a failure, so the page is not skipped.
                    --pn;
                }
                lvInvoices.onRefreshComplete();
            }

            @Override
            public void onFailed(String exceptionMsg) {
                --pn;
                lvInvoices.onRefreshComplete();
            }
        });
    }

    private void initStatusPopWindow() {
        tvSelectedStatus = findViewById(R.id.tvSelectedStatus);

        statusAdapter = new SelectStatusAdapter(getActivity());
        // The dialog's click position is used directly as an index into this list, so the adapter
        // must show these entries in the same order.
        myStatusData = TestUtil.getStatusEntities();
        statusAdapter.setData(myStatusData);
        statusAdapter.setSelected(statusSelectedIndex);

        findViewById(R.id.viewSelectStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                theDialog = DialogUtil.showOptions(getActivity(),
                        statusAdapter,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                statusSelectedIndex = position;
                                statusAdapter.setSelected(statusSelectedIndex);
                                tvSelectedStatus.setText(myStatusData.get(position).getStatusName());
                                // The request uses the entity's own status code, not the row
                                // position.
                                statusInt = myStatusData.get(position).getStatus();
                                // The reload runs asynchronously, so the dialog closes right away
                                // and the list updates when the reply arrives.
                                getInvoiceList();

                                theDialog.dismiss();
                            }
                        }
                );
            }
        });
    }
}
