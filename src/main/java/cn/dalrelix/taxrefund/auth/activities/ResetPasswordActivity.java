/*
 * Lets a user set a new password with an SMS code. The get-code link and the confirm button each
 * validate their inputs, build a JSON body and hand it to the shared post helper. post tells the
 * two requests apart by URL: it starts the 60-second countdown after a code is sent and closes the
 * screen after a reset succeeds. The isCounting flag, set by the timer, keeps the link from
 * requesting another code while the countdown runs.
 */
package cn.dalrelix.taxrefund.auth.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 忘记密码：用短信验证码重设密码
 */
public class ResetPasswordActivity extends BaseActivity {

    EditText editPhone;
    EditText editCode;
    EditText editPassword;
    EditText editPasswordConfirm;
    TextView tvGetCode;
    /**
     * True from the first tick until onFinish; only the timer callbacks change it.
     */
    boolean isCounting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initHeader(true, "重置密码");
        editPhone = findViewById(R.id.editPhone);
        editCode = findViewById(R.id.editCode);
        editPassword = findViewById(R.id.editPassword);
        editPasswordConfirm = findViewById(R.id.editPasswordConfirm);
        tvGetCode = findViewById(R.id.viewGetCode);

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click during a countdown or with a bad number sends nothing, apart from any
                // toast checkPhone shows.
                if (!isCounting && checkPhone()) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("mobile", editPhone.getText().toString());
                    post(Urls.getValidateCode, jsonObject, "发送验证码成功，请注意查收");
                }
            }
        });

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkValue()) {
                    JsonObject postObj = new JsonObject();
                    postObj.addProperty("mobile", editPhone.getText().toString());
                    postObj.addProperty("validate_code", editCode.getText().toString());
                    postObj.addProperty("password", editPassword.getText().toString());
                    // Phone, code and new password are sent together; the confirm field is only
                    // checked locally and is not sent.
                    post(Urls.forget, postObj, "密码已重置，请重新登录");
                }
            }
        });
    }

    /**
     * 发送请求；验证码成功后开始倒计时，重置成功后回到登录页
     */
    private void post(final String url, JsonObject postObj, final String successMsg) {
        // Both requests come through here, and NetConnUtil delivers these callbacks on the main
        // thread. A transport error or non-2xx reply shows one generic toast, while a 2xx reply
        // with a nonzero code shows the server's error_msg.
        NetConnUtil.post(getActivity(), url, postObj.toString(), new NetCallback() {
            @Override
            public void onFailed(String exceptionMsg) {
                toastShort("请求异常！");
            }

            @Override
            public void onSuccess(String responseJson) {
                BaseResult result = new Gson().fromJson(responseJson, BaseResult.class);
                if (!result.isSuccess()) {
                    toastShort(result.getErrorMsg());
                    return;
                }
                toastShort(successMsg);
                // The url is compared with Urls.forget to pick the follow-up: a finished reset
                // closes the screen, and anything else is the code request, which starts the
                // timer.
                if (Urls.forget.equals(url)) {
                    finish();
                } else {
                    countDownTimer.start();
                }
            }
        });
    }

    /**
     * Counts 60 seconds in 1-second ticks; it is built with the activity on the main thread, so
     * its callbacks run there too.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            isCounting = true;
            // Integer division drops the remainder: 59987 ms left shows 59s.
            tvGetCode.setText("发送成功(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            isCounting = false;
            // Restores the link text, and with isCounting now false the link accepts a new click.
            tvGetCode.setText("获取验证码");
        }
    };

    private boolean checkPhone() {
        // Blank is checked before format so an empty field gets its own message.
        if (StringUtil.isBlank(editPhone.getText())) {
            toastShort("请输入手机号码！");
        } else if (!StringUtil.isMobilePhone(editPhone.getText().toString())) {
            toastShort("请填写有效的手机号！");
        } else {
            return true;
        }
        return false;
    }

    private boolean checkValue() {
        // checkPhone has already shown its toast, so return without a second message.
        if (!checkPhone()) {
            return false;
        } else if (StringUtil.isBlank(editCode.getText())) {
            toastShort("请填写验证码！");
        } else if (StringUtil.isBlank(editPassword.getText())) {
            toastShort("密码不能为空！");
        } else if (!editPassword.getText().toString().equals(editPasswordConfirm.getText().toString())) {
            toastShort("两次输入的密码不一致！");
        } else {
            return true;
        }
        return false;
    }
}
