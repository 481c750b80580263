/*
 * Shows the invoice that UploadInvoiceActivity has just created. It reads the id passed under
 * "key_Id", fetches that invoice with the login token, and fills a grid with its attachment URLs.
 * The fetched InvoiceInfo is kept so the view-detail link can open InvoiceDetailActivity with its
 * id; until the request succeeds, the link only shows a toast. The right button opens a fresh
 * upload screen and finishes this one.
 */
package cn.dalrelix.taxrefund.home.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.GridView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.drawback.activities.InvoiceDetailActivity;
import cn.dalrelix.taxrefund.drawback.entities.InvoiceImage;
import cn.dalrelix.taxrefund.home.adapters.GridImagesAdapter;
import cn.dalrelix.taxrefund.home.entities.InvoiceEntity;
import cn.dalrelix.taxrefund.home.entities.InvoiceInfo;
import cn.dalrelix.taxrefund.home.result.InvoiceEntityResult;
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
 * 上传发票的结果（显示详细信息）
 */
public class UploadResultActivity extends BaseActivity {

    GridView gvInvoiceImages;
    GridImagesAdapter imagesAdapter;

    //从上一个页面传过来的 id
    private int theId;

    //当前的发票详情
    InvoiceInfo theInvoice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_result);
        initHeader(true, "上传发票");
        showRightButton("继续上传");

        //加载上个页面传过来的数据
        loadIntentData();

        gvInvoiceImages = findViewById(R.id.gvInvoiceImages);
        // The adapter is attached empty and filled in the detail callback.
        imagesAdapter = new GridImagesAdapter(getActivity());
        gvInvoiceImages.setAdapter(imagesAdapter);

        //获取详情数据
        getTheDetail();

        //查看详情
        findViewById(R.id.viewDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (theInvoice == null)
                {
                    toastShort("信息缺失！");
                }
                else
                {
                    Intent intent = new Intent(getActivity(), InvoiceDetailActivity.class);
                    intent.putExtra("key_invoice_id", theInvoice.getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取详情数据
     */
    private void getTheDetail()
    {
        // A missing extra gives -1 and a missing server id gives 0, and both skip the request,
        // leaving the grid empty and the detail link showing its toast.
        if (theId > 0)
        {
            final TokenInfo tokenInfo = App.getInstance().getTokenInfo();

            RequestParam param = new RequestParam();
            param.put("member_id", "" + tokenInfo.getMemberId());
            param.put("member_token", tokenInfo.getToken());
            param.put("invoice_id", ""+theId);

            NetConnUtil.get(getActivity(), Urls.getInvoiceInfo, param, new NetCallback() {
                @Override
                public void onFailed(String exceptionMsg) {

                }

                @Override
                public void onSuccess(String responseJson) {

                    InvoiceEntityResult entityResult = new Gson().fromJson(responseJson, InvoiceEntityResult.class);

                    // getData is read before the success flag is checked; it is used only in the
                    // success branch.
                    InvoiceEntity invoiceEntity = entityResult.getData();

                    if (entityResult.isSuccess())
                    {
                        theInvoice = invoiceEntity.getInvoice();

                        //处理images
                        List<Map<String, Object>> theData = new ArrayList<Map<String, Object>>();
                        Map<String, Object> image;

                        List<InvoiceImage> invoiceImageInfos = invoiceEntity.getAttachList();
                        // A null attachment list leaves the grid set to an empty list.
                        if (invoiceImageInfos != null)
                        {
                            for (InvoiceImage item : invoiceImageInfos)
                            {
                                image = new HashMap<>();
                                // Uses the same "imageSrc" key as the upload screen's map entries.
                                image.put("imageSrc", item.getFileUrl());
                                theData.add(image);
                            }
                        }

                        imagesAdapter.setData(theData);
                    }
                }
            });
        }
    }

    /**
     * 加载上个页面的Intent数据
     */
    private void loadIntentData()
    {
        // Defaults to -1 when the extra is missing, which getTheDetail treats as no invoice.
        theId = getIntent().getIntExtra("key_Id", -1);
    }

    @Override
    public void OnRightButtonClicked() {
        //返回上传发票页
        startActivity(new Intent(getActivity(), UploadInvoiceActivity.class));
        getActivity().finish();
    }
}
