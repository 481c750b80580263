/*
 * Shows one order. It reads the order id from the "key_order_id" extra and the stored token, then
 * sends a GET to Urls.getOrderDetail. A successful reply stores the order detail and its invoice
 * list and copies the order's country onto each invoice. refreshViews then fills in the contact
 * fields, the amounts (labelled with the country's sign and currency) and the invoice list.
 * Tapping the status text opens a dialog with the status description, but only after the detail
 * has loaded. A failed request is ignored, and the views stay blank.
 */
package cn.dalrelix.taxrefund.drawback.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.drawback.adapters.InvoiceAttachAdapter;
import cn.dalrelix.taxrefund.drawback.entities.InvoiceImage;
import cn.dalrelix.taxrefund.drawback.entities.OrderDetail;
import cn.dalrelix.taxrefund.drawback.results.OrderDetailResult;
import cn.dalrelix.taxrefund.home.entities.CountryInfo;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.RequestParam;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.DialogUtil;

import com.google.gson.Gson;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {
    TokenInfo tokenInfo;

    TextView tvCompanyName, tvContact, tvPhone, tvAddress, tvTotalAmount, tvTaxAmount,
            tvTaxCount, tvRefundAmount, tvCountryName, tvOrderStatus;
    ListView lvInvoices;
    InvoiceAttachAdapter attachAdapter;
    Dialog theDialog;

    OrderDetail orderDetail;
    List<InvoiceImage> attachData;
    /**
     * Falls back to 0 when the extra is absent, and that 0 is sent as "id".
     */
    int mOrderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initHeader(true, "订单详情");

        // Must run before getOrderDetail, which reads tokenInfo and mOrderId.
        loadIntentData();

        initViews();
        getOrderDetail();
    }

    private void initViews() {
        tvCompanyName = findViewById(R.id.tvCompanyName);
        tvContact = findViewById(R.id.tvContact);
        tvPhone = findViewById(R.id.tvPhone);
        tvAddress = findViewById(R.id.tvAddress);
        tvOrderStatus = findViewById(R.id.tvOrderStatus);

        tvCountryName = findViewById(R.id.tvCountryName);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        tvTaxAmount = findViewById(R.id.tvTaxAmount);
        tvTaxCount = findViewById(R.id.tvTaxCount);
        tvRefundAmount = findViewById(R.id.tvRefundAmount);

        lvInvoices = findViewById(R.id.lvInvoices);
        attachAdapter = new InvoiceAttachAdapter(getActivity());
        lvInvoices.setAdapter(attachAdapter);

        tvOrderStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap can come before the reply arrives; until then orderDetail is null and the
                // tap does nothing.
                if (orderDetail != null) {
                    String statusExpression = orderDetail.getStatusDesc();
                    theDialog = DialogUtil.showMessage(getActivity(), statusExpression, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            theDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    private void refreshViews() {
        tvCompanyName.setText(orderDetail.getCompany().getName());
        tvContact.setText(orderDetail.getContact());
        tvPhone.setText(orderDetail.getMobile());
        tvAddress.setText(orderDetail.getAddress());
        tvOrderStatus.setText(orderDetail.getOrderStatusText());

        CountryInfo country = orderDetail.getCountry();

        tvCountryName.setText(country.getName());
        // For example, sign "$", amount 100 and currency "USD" give "$100(USD)"; the tax amount
        // below uses the same format.
        tvTotalAmount.setText(country.getSign() + orderDetail.getAmount()
                + "(" + country.getCurrency() + ")");
        tvTaxAmount.setText(country.getSign() + orderDetail.getTaxAmount()
                + "(" + country.getCurrency() + ")");
        tvTaxCount.setText(orderDetail.getTaxCnt() + "");
        // The refund amount gets a fixed prefix instead of the country's sign, so it is not shown
        // in the order's currency.
        tvRefundAmount.setText("\uffe5" + orderDetail.getPaymentAmount());

        // The adapter receives the invoices after the country has been stamped on them in the
        // reply handler.
        attachAdapter.setData(attachData);
    }

    private void loadIntentData() {
        tokenInfo = App.getInstance().getTokenInfo();
        mOrderId = getIntent().getIntExtra("key_order_id", 0);
    }

    private void getOrderDetail() {

        RequestParam getParam = new RequestParam();
        getParam.put("member_id", tokenInfo.getMemberId() + "");
        getParam.put("member_token", tokenInfo.getToken());
        getParam.put("id", mOrderId + "");

        NetConnUtil.get(getActivity(), Urls.getOrderDetail, getParam, new NetCallback() {
            @Override
            public void onSuccess(String responseJson) {
                OrderDetailResult detailResult = new Gson().fromJson(responseJson, OrderDetailResult.class);
                if (detailResult.isSuccess()) {
                    orderDetail = detailResult.getDetail();
                    attachData = detailResult.getInvoices();
                    // Each invoice gets the order's country object and country id, so every item
                    // in attachData carries the same country as the order header.
                    for (int i=0;i<attachData.size();i++) {
                        attachData.get(i).setCountry(orderDetail.getCountry());
                        attachData.get(i).setCountryId(orderDetail.getCountryId());
                    }
                    refreshViews();
                }
            }

            // Nothing is shown on failure; orderDetail stays null, so the status tap stays
            // inactive too.
            @Override
            public void onFailed(String exceptionMsg) {

            }
        });
    }

}
