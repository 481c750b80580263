/*
 * Shows one uploaded invoice. onCreate reads the invoice id from the "key_invoice_id" extra and
 * the stored login token, binds the views, then sends one GET to Urls.getInvoiceInfo with member
 * id, token and invoice id. A successful reply stores the invoice and its attachment images and
 * calls refreshViews, which fills the text fields and picks a layout by status. Approved invoices
 * list their attachments in the ListView. Any other status shows them as a grid and hides the
 * approved-time row and the valid-count view. initViews has to run before the request, because
 * refreshViews writes into the views it binds.
 */
package cn.dalrelix.taxrefund.drawback.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.base.STATUS;
import cn.dalrelix.taxrefund.drawback.adapters.InvoiceAttachAdapter;
import cn.dalrelix.taxrefund.drawback.entities.InvoiceImage;
import cn.dalrelix.taxrefund.drawback.entities.UploadedInvoice;
import cn.dalrelix.taxrefund.drawback.results.InvoiceDetailResult;
import cn.dalrelix.taxrefund.home.adapters.GridImagesAdapter;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.RequestParam;
import cn.dalrelix.taxrefund.net.Urls;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发票详情
 */
public class InvoiceDetailActivity extends BaseActivity {

    TokenInfo tokenInfo;
    int invoiceId;

    UploadedInvoice invoiceInfo;

    TextView tvSerialNumber, tvCreateTime, tvApprovedTime, tvTotalTax, tvInvoiceCount, tvOderStatus;
    ListView lvInvoiceImages;
    InvoiceAttachAdapter attachListAdapter;
    GridView gvInvoiceImages;
    GridImagesAdapter attachGridAdapter;

    List<InvoiceImage> invoiceImageList;
    List<Map<String, Object>> gridData;

    /**
     * Status text colours: the first is used for approved invoices, the second for every other
     * status.
     */
    int colorGreen = Color.parseColor("#09c51f"),
            colorRed = Color.parseColor("#ff4444");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detail);
        // Created once and reused: refreshViews clears and refills this same list on each call.
        gridData = new ArrayList<>();

        initHeader(true, "发票详情");
        tokenInfo = App.getInstance().getTokenInfo();
        // Falls back to 0 when the extra is absent, and the request is then sent with invoice_id
        // 0.
        invoiceId = getIntent().getIntExtra("key_invoice_id", 0);

        initViews();
        requestDetail();
    }

    private void initViews() {
        tvSerialNumber = findViewById(R.id.tvSerialNumber);
        tvCreateTime = findViewById(R.id.tvCreateTime);
        tvApprovedTime = findViewById(R.id.tvApprovedTime);
        tvTotalTax = findViewById(R.id.tvTotalTax);
        tvInvoiceCount = findViewById(R.id.tvInvoiceCount);
        tvOderStatus = findViewById(R.id.tvOderStatus);

        lvInvoiceImages = findViewById(R.id.lvInvoiceImages);
        attachListAdapter = new InvoiceAttachAdapter(getActivity());
        lvInvoiceImages.setAdapter(attachListAdapter);

        gvInvoiceImages = findViewById(R.id.gvInvoiceImages);
        attachGridAdapter = new GridImagesAdapter(getActivity());
        gvInvoiceImages.setAdapter(attachGridAdapter);
    }

    private void requestDetail() {

        RequestParam getParam = new RequestParam();
        getParam.put("member_id", tokenInfo.getMemberId() + "");
        getParam.put("member_token", tokenInfo.getToken());
        getParam.put("invoice_id", invoiceId + "");

        NetConnUtil.get(getActivity(), Urls.getInvoiceInfo, getParam, new NetCallback() {
            @Override
            public void onSuccess(String responseJson) {
                InvoiceDetailResult detailResult = new Gson().fromJson(responseJson, InvoiceDetailResult.class);
                // A reply whose isSuccess is false is dropped with no message, so the views keep
                // their layout defaults.
                if (detailResult.isSuccess()) {
                    invoiceInfo = detailResult.getInvoiceInfo();
                    invoiceImageList = detailResult.getAttach();
                    refreshViews();
                }
            }

            @Override
            public void onFailed(String exceptionMsg) {
                // Only a toast is shown; the fields stay empty and nothing retries the request.
                toastShort("请求异常！");
            }
        });
    }

    private void refreshViews() {
        tvSerialNumber.setText(invoiceInfo.getInvoiceSN());
        tvCreateTime.setText(invoiceInfo.getCreateTime());
        tvApprovedTime.setText(invoiceInfo.getUpdateTime());
        // The int counts are turned into strings with +"" because setText(int) would treat the
        // number as a string resource id.
        tvTotalTax.setText(invoiceInfo.getAttachCount()+"");
        tvInvoiceCount.setText(invoiceInfo.getApprovedCount() + "");
        // Any status other than STATUS.APPROVED takes the else branch, so every unknown or pending
        // value shows as not approved.
        if (invoiceInfo.getStatus() == STATUS.APPROVED) {
            tvOderStatus.setText("已审核");
            tvOderStatus.setTextColor(colorGreen);
            lvInvoiceImages.setVisibility(View.VISIBLE);
            gvInvoiceImages.setVisibility(View.GONE);
            // The approved branch hands the InvoiceImage list to the adapter as it is; only the
            // grid needs the map conversion below.
            attachListAdapter.setData(invoiceImageList);
        } else {
            tvOderStatus.setText("未审核");
            tvOderStatus.setTextColor(colorRed);
            lvInvoiceImages.setVisibility(View.GONE);
            gvInvoiceImages.setVisibility(View.VISIBLE);
            ((TableRow)tvApprovedTime.getParent()).setVisibility(View.GONE);
            findViewById(R.id.viewValidCount).setVisibility(View.GONE);
            // Clearing first keeps a second refresh from doubling the thumbnails.
            gridData.clear();
            Map<String, Object> item ;
            for (InvoiceImage ivi: invoiceImageList) {
                // Each image becomes a one-entry map keyed "imageSrc", the List<Map<String,
                // Object>> form that GridImagesAdapter.setData takes.
                item = new HashMap<String, Object>();
                item.put("imageSrc", ivi.getFileUrl());
                gridData.add(item);
            }
            attachGridAdapter.setData(gridData);
        }
    }
}
