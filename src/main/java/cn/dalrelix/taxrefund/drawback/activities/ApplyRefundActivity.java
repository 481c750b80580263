/*
 * Lists approved invoices for the chosen company in a pull-to-refresh list with checkboxes, then
 * starts a refund for the checked ones. Pull-down and onResume reload page 1, and pull-up appends
 * the next page, using the inherited page number pn and page size ps. A select-all box and a total
 * tax count are kept in step with the adapter after every check change and every load. Apply posts
 * the checked ids to the pre-refund endpoint and on success opens ConfirmRefundActivity with the
 * raw response. The company picker changes companyId and reloads from page 1.
 */
package cn.dalrelix.taxrefund.drawback.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.drawback.adapters.RefundAdapter;
import cn.dalrelix.taxrefund.drawback.entities.ApprovedInvoice;
import cn.dalrelix.taxrefund.drawback.results.ApprovedInvoiceResult;
import cn.dalrelix.taxrefund.home.adapters.SelectCompanyAdapter;
import cn.dalrelix.taxrefund.home.entities.CompanyInfo;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.RequestParam;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.DialogUtil;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyRefundActivity extends BaseActivity {
    PullToRefreshListView lvInvoices;

    RefundAdapter invoiceAdapter;
    /**
     * Holds the list from the last page-1 load and grows on each load-more; it stays null until a
     * successful load returns a list.
     */
    List<ApprovedInvoice> mData;

    List<CompanyInfo> myCompanyData;
    TokenInfo tokenInfo;

    CheckBox cbAll;
    TextView tvTotalTaxCnt;

    SelectCompanyAdapter companyAdapter;
    TextView tvSelectedCompany;

    /**
     * Sent as company_id; it stays 0 until a company is picked and is reset to 0 when the picked
     * entry is null.
     */
    int companyId = 0;
    /**
     * Starts at 0, so the picker highlights the first entry even though companyId is still 0.
     */
    int companySelectedIndex;

    /**
     * Kept in a field so the item-click handler can dismiss the dialog that showOptions returned.
     */
    Dialog theDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refund);
        initHeader(true, R.string.title_apply_refund);
        tokenInfo = App.getInstance().getTokenInfo();

        lvInvoices = findViewById(R.id.lvMyInvoices);
        invoiceAdapter = new RefundAdapter(getActivity());
        invoiceAdapter.setShowCheck(true);
        lvInvoices.setAdapter(invoiceAdapter);
        // This listener only fires on later row changes, so cbAll and tvTotalTaxCnt, assigned
        // further down, are set by then. setChecked here does not fire cbAll's click listener, so
        // rows are not re-checked in a loop.
        invoiceAdapter.setCheckChangeListener(new RefundAdapter.CheckChangeListener() {
            @Override
            public void onChange(boolean isAllChecked, int position) {
                cbAll.setChecked(isAllChecked);
                tvTotalTaxCnt.setText(invoiceAdapter.getCheckedInvoiceTaxCnt() + "");
            }
        });

        // BOTH turns on both gestures: pull-down resets to page 1 and pull-up fetches page pn + 1.
        lvInvoices.setMode(PullToRefreshBase.Mode.BOTH);
        lvInvoices.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getApprovedInvoices();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMoreApprovedInvoices();
            }
        });
        initCompanyPopWindow();

        tvTotalTaxCnt = findViewById(R.id.totalTaxCnt);
        cbAll = findViewById(R.id.cbAll);
        // A click listener, not a check-change listener, so only user taps push the select-all
        // state into the adapter; programmatic setChecked calls elsewhere do not.
        cbAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoiceAdapter.setAllChecked(cbAll.isChecked());
                if (cbAll.isChecked()) {
                    tvTotalTaxCnt.setText(invoiceAdapter.getCheckedInvoiceTaxCnt() + "");
                } else {
                    // Everything was just unchecked, so the total is set to 0 without asking the
                    // adapter.
                    tvTotalTaxCnt.setText("0");
                }
            }
        });

        findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preApply();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to this screen, for example back from the
        // confirm screen, so the list always restarts at page 1.
        getApprovedInvoices();
    }

    private void getApprovedInvoices() {
        // A full reload always restarts paging, so a later pull-up asks for page 2.
        pn = 1;
        RequestParam getParam = new RequestParam();
        getParam.put("member_id", tokenInfo.getMemberId() + "");
        getParam.put("member_token", tokenInfo.getToken());
        getParam.put("company_id", companyId + "");
        getParam.put("pn", pn.toString());
        getParam.put("ps", ps.toString());

        NetConnUtil.get(getActivity(), Urls.approvedInvoices, getParam, new NetCallback() {
            @Override
            public void onFailed(String exceptionMsg) {
                toastShort("请求异常！");
                lvInvoices.onRefreshComplete();
            }

            @Override
            public void onSuccess(String responseJson) {
                ApprovedInvoiceResult invoiceResult = new Gson().fromJson(responseJson, ApprovedInvoiceResult.class);
                if (invoiceResult.isSuccess()) {
                    mData = invoiceResult.getInvoices();
                    invoiceAdapter.setData(mData);
                    // An empty result clears select-all; a null list skips this check and leaves
                    // the box as it was.
                    if (mData != null && mData.size() == 0) {
                        cbAll.setChecked(false);
                    }
                    // If select-all was on, the freshly loaded rows are checked too, so the box
                    // still matches the list.
                    if (cbAll.isChecked()) {
                        invoiceAdapter.setAllChecked(true);
                    }
                    tvTotalTaxCnt.setText(invoiceAdapter.getCheckedInvoiceTaxCnt() + "");
                } else {
                    toastShort(invoiceResult.getErrorMsg());
                }

                // Called on both the success and the error-response path so the refresh indicator
                // always stops.
                lvInvoices.onRefreshComplete();
            }
        });
    }

    private void getMoreApprovedInvoices() {
        // The page number is raised before the request. On a failure or an error response it is
        // lowered again, so the next pull-up retries the same page; for example pn 2 becomes 3,
        // the request fails, and pn returns to 2.
        pn++;
        RequestParam getParam = new RequestParam();
        getParam.put("member_id", tokenInfo.getMemberId() + "");
        getParam.put("member_token", tokenInfo.getToken());
        getParam.put("company_id", companyId + "");
        getParam.put("pn", pn.toString());
        getParam.put("ps", ps.toString());

        NetConnUtil.get(getActivity(), Urls.approvedInvoices, getParam, new NetCallback() {
            @Override
            public void onFailed(String exceptionMsg) {
                pn--;
                lvInvoices.onRefreshComplete();
                toastShort("请求异常！");
            }

            @Override
            public void onSuccess(String responseJson) {
                ApprovedInvoiceResult invoiceResult = new Gson().fromJson(responseJson, ApprovedInvoiceResult.class);
                if (invoiceResult.isSuccess()) {
                    // The new page is appended to both mData and the adapter rather than replacing
                    // them.
                    mData.addAll(invoiceResult.getInvoices());
                    invoiceAdapter.addData(invoiceResult.getInvoices());

                    // After appending, the size is 0 only if every loaded page so far has been
                    // empty.
                    if (mData != null && mData.size() == 0) {
                        cbAll.setChecked(false);
                    }
                    if (cbAll.isChecked()) {
                        invoiceAdapter.setAllChecked(true);
                    }
                    tvTotalTaxCnt.setText(invoiceAdapter.getCheckedInvoiceTaxCnt() + "");
                } else {
                    pn--;
                    toastShort(invoiceResult.getErrorMsg());
                }

                lvInvoices.onRefreshComplete();
            }
        });
    }

    private void preApply() {
        // An empty array means nothing is checked, so the user is prompted and no request is sent.
        JSONArray idList = invoiceAdapter.getCheckedIds();
        if (idList.length() == 0) {
            toastShort("请选择发票！");
            return;
        }

        JSONObject postObj = new JSONObject();
        try {
            postObj.put("member_id", tokenInfo.getMemberId());
            postObj.put("member_token", tokenInfo.getToken());
            postObj.put("id_list", idList);
        } catch (JSONException e) {
            // A JSON failure is only printed, and the request still goes out with whatever fields
            // were added.
            e.printStackTrace();
        }

        NetConnUtil.post(getActivity(), Urls.preRefund, postObj.toString(), new NetCallback() {
            @Override
            public void onFailed(String exceptionMsg) {
                toastShort("请求异常！");
            }

            @Override
            public void onSuccess(String responseJson) {
                BaseResult baseResult = new Gson().fromJson(responseJson, BaseResult.class);
                if (baseResult.isSuccess()) {
                    Intent intent = new Intent(getActivity(), ConfirmRefundActivity.class);
                    // The whole response string is passed on, and the next screen parses it itself
                    // as its pre-refund result.
                    intent.putExtra("key_preRefund_result", responseJson);
                    startActivity(intent);
                } else {
                    toastShort(baseResult.getErrorMsg());
                }
            }
        });
    }

    private void initCompanyPopWindow() {
        tvSelectedCompany = findViewById(R.id.tvSelectedCompany);

        companyAdapter = new SelectCompanyAdapter(getActivity());
        // The adapter and the click handler use the same myCompanyData list, so a clicked position
        // indexes the same entry that was shown.
        companyAdapter.setSelected(companySelectedIndex);
        myCompanyData = App.getInstance().getMyCompanies();
        companyAdapter.setData(myCompanyData);

        findViewById(R.id.viewSelectCompany).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                theDialog = DialogUtil.showOptions(getActivity(), companyAdapter, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        companySelectedIndex = position;
                        companyAdapter.setSelected(companySelectedIndex);
                        CompanyInfo item = myCompanyData.get(position);
                        if (item == null) {
                            // A null entry shows a placeholder with its index, for example "未知公司[
                            // 2 ]", and falls back to company 0.
                            tvSelectedCompany.setText("未知公司[ " + position + " ]");
                            companyId = 0;
                        } else {
                            tvSelectedCompany.setText(item.getName());
                            companyId = item.getId();
                        }

                        // Reloads page 1 for the new company before closing the dialog.
                        getApprovedInvoices();
                        theDialog.dismiss();
                    }
                });
            }
        });
    }
}
