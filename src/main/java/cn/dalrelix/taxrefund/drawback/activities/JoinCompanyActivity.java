/*
 * Collects a company name, the user's own name and a mobile number, and posts them as a request to
 * join that company. The confirm button runs checkValues, and only when it passes does it run
 * submitCompanyTitle. submitCompanyTitle sets locked, posts a JSON body to Urls.proposal, and
 * clears locked in both callbacks. A success reply opens a dialog whose button closes it and
 * finishes the activity. A rejected or failed request shows a toast and leaves the form filled in
 * for another try.
 */
package cn.dalrelix.taxrefund.drawback.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.DialogUtil;
import cn.dalrelix.taxrefund.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 加入公司
 */
public class JoinCompanyActivity extends BaseActivity {
    EditText editCompany, editUser, editPhone;
    Dialog mDialog;
    /**
     * True from the moment a submit starts until its callback returns; checkValues refuses new
     * submits while it is set.
     */
    boolean locked = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_company);

        initHeader(true, "申请加入");

        initViews();
    }

    private void initViews() {
        editCompany = findViewById(R.id.editCompanyName);
        editUser = findViewById(R.id.editMyName);
        editPhone = findViewById(R.id.editMobile);

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValues()) {
                    submitCompanyTitle();
                }
            }
        });
    }

    private boolean checkValues() {
        boolean result = false;

        // The checks stop at the first failure, so only one toast shows; for example, a blank
        // company name and a bad phone number produce only the company message.
        if (locked) {
            toastShort("正在提交，稍后再试");
        } else if (StringUtil.isBlank(editCompany.getText())) {
            toastShort("请输入公司名称！");
        } else if (StringUtil.isBlank(editUser.getText())) {
            toastShort("请输入您的姓名");
        }  else if (!StringUtil.isMobilePhone(editPhone.getText().toString())) {
            toastShort("请输入正确的手机号码");
        } else {
            result = true;
        }
        return result;
    }

    private void submitCompanyTitle() {
        locked = true;

        JsonObject postObj = new JsonObject();
        // The user's name goes under "contacts" and the company name under "content", next to
        // "phone".
        postObj.addProperty("contacts", editUser.getText().toString());
        postObj.addProperty("phone", editPhone.getText().toString());
        postObj.addProperty("content", editCompany.getText().toString());

        NetConnUtil.post(getActivity(), Urls.proposal, postObj.toString(), new NetCallback() {
            @Override
            public void onSuccess(String responseJson) {
                // The lock is cleared before the reply is read, so the form can be sent again
                // whatever the reply holds.
                locked = false;
                BaseResult baseResult = new Gson().fromJson(responseJson, BaseResult.class);
                if (baseResult.isSuccess()) {
                    // mDialog is assigned before its button can be pressed, so the listener can
                    // dismiss it through the field.
                    mDialog = DialogUtil.showJoinSuccess(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDialog.dismiss();
                            getActivity().finish();
                        }
                    });
                } else {
                    toastShort("提交失败,稍后重试!");
                }
            }

            @Override
            public void onFailed(String exceptionMsg) {
                locked = false;
                toastShort("提交异常！");
            }
        });
    }
}
