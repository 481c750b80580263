/*
 * Shows the result of a submitted refund: the invoices from the pre-refund result, the delivery
 * contact details and the tax count. onCreate must call loadIntentData before initViews, because
 * initViews reads refundOrder and invoiceData, which loadIntentData fills from two JSON intent
 * extras. The two buttons either close this screen or open RefundOrdersActivity on top of it.
 */
package cn.dalrelix.taxrefund.drawback.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.drawback.adapters.RefundOrderAdapter;
import cn.dalrelix.taxrefund.drawback.entities.ApprovedInvoice;
import cn.dalrelix.taxrefund.drawback.entities.RefundOrder;
import cn.dalrelix.taxrefund.drawback.results.PreRefundResult;
import cn.dalrelix.taxrefund.drawback.results.RefundResult;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RefundSuccessActivity extends BaseActivity {

    RefundOrderAdapter mAdapter;
    ListView lvDrawback;

    // 联系人信息
    private TextView tvAddress;
    private TextView tvPhone;
    private TextView tvContact;

    PreRefundResult preRefundResult;
    RefundOrder refundOrder;

    private TextView tvTaxCount;
    private TextView tvTaxAmount;
    private TextView tvAmount;

    /**
     * Filled from the pre-refund list before it reaches the adapter, with each entry marked as
     * refundable.
     */
    List<ApprovedInvoice> invoiceData = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_success);
        initHeader(true, R.string.title_drawback_success);

        loadIntentData();
        initViews();
        initEvents();
    }

    private void initViews() {
        lvDrawback = findViewById(R.id.lvDrawback);
        mAdapter = new RefundOrderAdapter(getActivity());
        lvDrawback.setAdapter(mAdapter);

        mAdapter.setData(invoiceData);

        tvContact = findViewById(R.id.tvContact);
        tvPhone = findViewById(R.id.tvPhone);
        tvAddress = findViewById(R.id.tvAddress);
        tvTaxCount = findViewById(R.id.tvTaxCount);

        // Contact, phone and address all come from the address object of the order carried in the
        // refund result.
        tvContact.setText(refundOrder.getAddress().getContacts());
        tvPhone.setText(refundOrder.getAddress().getMobile());
        tvAddress.setText(refundOrder.getAddress().getAddress());

        // Appending an empty string turns the count into a String, so setText shows it as text.
        tvTaxCount.setText(refundOrder.getTaxCount() + "");
    }

    private void initEvents() {
        findViewById(R.id.btnMoreRefund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this screen, returning to the activity below it on the stack.
                getActivity().finish();
            }
        });
        //订单列表
        findViewById(R.id.btnCheckOrders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished here, so backing out of the order list returns to
                // it.
                startActivity(new Intent(getActivity(), RefundOrdersActivity.class));
            }
        });
    }

    private void loadIntentData() {
        String refundJson = getIntent().getStringExtra("key_refund_result");
        // Needs key_refund_result to hold RefundResult JSON; Gson returns null for a null string,
        // and getData would then throw.
        RefundResult refundResult = new Gson().fromJson(refundJson, RefundResult.class);
        refundOrder = refundResult.getData();

        String preRefundJson = getIntent().getStringExtra("key_preRefund_result");
        preRefundResult = new Gson().fromJson(preRefundJson, PreRefundResult.class);

        // Cleared first so the list holds only the invoices from this intent.
        invoiceData.clear();
        for (ApprovedInvoice item : preRefundResult.getList()) {
            // Every invoice from the pre-refund list is flagged as refundable before display.
            item.setCanRefund(true);
            invoiceData.add(item);
        }
    }
}
