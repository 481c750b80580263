/*
 * Collects a feedback entry with three required fields: contact, phone and content. The entry is
 * posted as JSON to the proposal endpoint, and the screen closes when the server reports success.
 * The locked flag, set before the request and cleared in both callbacks, keeps a second tap from
 * sending a duplicate while one is pending.
 */
package cn.dalrelix.taxrefund.mine.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class ProposalActivity extends BaseActivity {

    EditText editContact, editPhone, editContent;
    TokenInfo tokenInfo;
    /**
     * True while a submission is in flight. Clearing it in both callbacks lets a failed send be
     * retried.
     */
    boolean locked;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proposal);
        initHeader(true, "意见反馈");

        tokenInfo = App.getInstance().getTokenInfo();
        initViews();

        initEvents();
    }

    private void initEvents() {
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a submission is in flight sends nothing.
                if (!locked && checkValues())
                    submitContent();
            }
        });
    }

    /**
     * Checks contact, phone and content in that order and toasts only the first blank one. With
     * contact filled and both others blank, only the phone message appears.
     */
    private boolean checkValues() {
        boolean result = false;

        if (StringUtil.isBlank(editContact.getText()))
            toastShort("请填写联系人");
        else if (StringUtil.isBlank(editPhone.getText()))
            toastShort("请填写联系电话");
        else if (StringUtil.isBlank(editContent.getText()))
            toastShort("请填写反馈内容");
        else
            result = true;

        return result;
    }

    private void initViews() {
        editContact = findViewById(R.id.editContact);
        editPhone = findViewById(R.id.editPhone);
        editContent = findViewById(R.id.editContent);
    }

    private void submitContent() {
        locked = true;

        JsonObject postObj = new JsonObject();
        // The fields are sent as entered; only blankness is checked.
        postObj.addProperty("contacts", editContact.getText().toString());
        postObj.addProperty("phone", editPhone.getText().toString());
        postObj.addProperty("content", editContent.getText().toString());

        NetConnUtil.post(getActivity(), Urls.proposal, postObj.toString(), new NetCallback() {
            @Override
            public void onFailed(String exceptionMsg) {
                locked = false;

                toastShort("提交异常！");
            }

            @Override
            public void onSuccess(String responseJson) {
                locked = false;

                Gson gson = new Gson();
                BaseResult baseResult = gson.fromJson(responseJson, BaseResult.class);

                if (baseResult.isSuccess()) {
                    toastShort("提交成功!");

                    // The form closes only on success. On any failure the entries stay for another
                    // try.
                    getActivity().finish();
                } else {
                    toastShort("提交失败,稍后重试!");
                }
            }
        });
    }

}
