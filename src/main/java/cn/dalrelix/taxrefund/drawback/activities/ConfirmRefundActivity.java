/*
 * Turns the pre-refund JSON from the intent into a read-only invoice list, a total tax count and
 * an editable receiving address prefilled from that result. Confirm posts every listed invoice id
 * with the current contact, phone and address to the submit endpoint. On success it opens
 * RefundSuccessActivity with both the submit response and the original pre-refund JSON, then
 * finishes.
 */
package cn.dalrelix.taxrefund.drawback.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.drawback.adapters.RefundAdapter;
import cn.dalrelix.taxrefund.drawback.entities.ApprovedInvoice;
import cn.dalrelix.taxrefund.drawback.entities.ReceiveAddress;
import cn.dalrelix.taxrefund.drawback.results.PreRefundResult;
import cn.dalrelix.taxrefund.drawback.results.RefundResult;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.Urls;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmRefundActivity extends BaseActivity {
    String preRefundJson;
    PreRefundResult preRefundResult;

    /**
     * The empty list is replaced in loadIntentData by the list parsed from the intent.
     */
    List<ApprovedInvoice> invoiceData = new ArrayList<>();
    ListView lvDrawback;
    RefundAdapter mAdapter;
    EditText edtContact, edtPhone, edtAddress;
    TextView tvTaxCnt;
    TokenInfo tokenInfo;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_refund);
        initHeader(true, R.string.title_drawback_confirm);
        // Must run before initViews, which reads preRefundResult and invoiceData.
        loadIntentData();

        initViews();
        initEvents();
    }

    private void initEvents() {
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestApply();
            }
        });
    }

    private void initViews() {
        lvDrawback = findViewById(R.id.lvInvoices);
        mAdapter = new RefundAdapter(getActivity());
        // Checkboxes are hidden because every listed invoice is submitted.
        mAdapter.setShowCheck(false);
        lvDrawback.setAdapter(mAdapter);
        mAdapter.setData(invoiceData);

        edtContact = findViewById(R.id.editContact);
        edtPhone = findViewById(R.id.editPhone);
        edtAddress = findViewById(R.id.editAddress);
        tvTaxCnt = findViewById(R.id.tvTaxCount);

        ReceiveAddress address = preRefundResult.getAddress();
        edtContact.setText(address.getContacts());
        edtPhone.setText(address.getMobile());
        edtAddress.setText(address.getAddress());

        // The total covers every row, since nothing here can be unchecked.
        tvTaxCnt.setText(mAdapter.getTotalInvoiceTaxCnt() + "");
    }

    private void loadIntentData() {
        tokenInfo = App.getInstance().getTokenInfo();
        preRefundJson = getIntent().getStringExtra("key_preRefund_result");
        preRefundResult = new Gson().fromJson(preRefundJson, PreRefundResult.class);
        invoiceData = preRefundResult.getList();
    }

    /**
     * Builds the submit body from all invoices on screen. A null or empty list gives an empty
     * id_list. The field texts are read at click time, so user edits to the prefilled address are
     * sent.
     */
    private JSONObject wrapParam() {
        JSONArray idList = new JSONArray();
        if (invoiceData != null && invoiceData .size() > 0) {
            for (ApprovedInvoice item : invoiceData) {
                idList.put(item.getId());
            }
        }

        JSONObject postObj = new JSONObject();
        try {
            postObj.put("member_id", tokenInfo.getMemberId());
            postObj.put("member_token", tokenInfo.getToken());
            postObj.put("id_list", idList);
            postObj.put("contacts", edtContact.getText().toString());
            postObj.put("mobile", edtPhone.getText().toString());
            postObj.put("address", edtAddress.getText().toString());
        } catch (JSONException e) {
            // On a JSON failure the partly filled object is still returned and posted.
            e.printStackTrace();
        }
        return postObj;
    }

    private void requestApply() {
        NetConnUtil.post(getActivity(), Urls.submitRefund, wrapParam().toString(), new NetCallback() {
            @Override
            public void onFailed(String exceptionMsg) {
                toastShort("请求异常！");
            }

            @Override
            public void onSuccess(String responseJson) {
                RefundResult refundResult = new Gson().fromJson(responseJson, RefundResult.class);
                if (refundResult.isSuccess()) {
                    Intent intent = new Intent(getActivity(), RefundSuccessActivity.class);
                    intent.putExtra("key_refund_result", responseJson);
                    // Both JSON strings go forward, so the next screen gets the submit result and
                    // the original pre-refund data.
                    intent.putExtra("key_preRefund_result", preRefundJson);
                    startActivity(intent);

                    // Finishing here means Back from the success screen does not return to this
                    // already submitted form.
                    getActivity().finish();
                } else {
                    toastShort(refundResult.getErrorMsg());
                }
            }
        });
    }
}
