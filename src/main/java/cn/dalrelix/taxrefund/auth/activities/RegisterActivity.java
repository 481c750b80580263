/*
 * Registers a new account. The user enters a mobile number and requests an SMS code, then submits
 * the number, code and password as a JSON post. A successful token result opens the main screen,
 * stores the token on App and calls toMain, the same steps the login screen takes. After a code is
 * sent, a 60-second countdown relabels the get-code view every second, and a flag blocks new code
 * requests until it finishes. The timer is cancelled when the screen is destroyed.
 */
package cn.dalrelix.taxrefund.auth.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.result.TokenResult;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 注册页面
 */

public class RegisterActivity extends BaseActivity {

    EditText editPhone;
    EditText editCode;
    EditText editPassword;
    EditText editPasswordConfirm;
    TextView tvGetCode;
    /**
     * Set on every countdown tick and cleared in onFinish; the get-code click does nothing while
     * it is true.
     */
    boolean isCounting;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initHeader(true, R.string.title_register);
        editPhone = findViewById(R.id.editPhone);
        editCode = findViewById(R.id.editCode);
        editPassword = findViewById(R.id.editPassword);
        editPasswordConfirm = findViewById(R.id.editPasswordConfirm);
        tvGetCode = findViewById(R.id.viewGetCode);

        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a fully validated form is posted; the confirmation password is compared
                // locally and is not sent.
                if(checkValue()){
                    JsonObject postObj = new JsonObject();
                    postObj.addProperty("mobile", editPhone.getText().toString());
                    postObj.addProperty("password", editPassword.getText().toString());
                    postObj.addProperty("validate_code", editCode.getText().toString());
                    NetConnUtil.post(getActivity(), Urls.register, postObj.toString(), new NetCallback() {
                        @Override
                        public void onFailed(String exceptionMsg) {
                            toastShort("注册失败！exception");
                        }

                        @Override
                        public void onSuccess(String responseJson) {
                            TokenResult tokenResult = new Gson().fromJson(responseJson, TokenResult.class);
                            // Success handling matches LoginActivity: open the main screen, save
                            // the token on App, then call toMain.
                            if(tokenResult.isSuccess()){
                                toastShort("注册成功！");
                                startActivity(new Intent(getActivity(), MainActivity.class));
                                App.getInstance().setTokenInfo(tokenResult.getData());
                                App.getInstance().toMain();
                            }else{
                                toastShort("注册失败！error");
                            }
                        }
                    });
                }
            }
        });
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCounting is tested before checkPhone, so a tap during the countdown shows no
                // toast at all.
                if(!isCounting && checkPhone()){
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("mobile", editPhone.getText().toString());
                    NetConnUtil.post(getActivity(), Urls.getValidateCode, jsonObject.toString(), new NetCallback() {
                        @Override
                        public void onFailed(String exceptionMsg) {
                            toastShort("请求异常！");
                        }

                        @Override
                        public void onSuccess(String responseJson) {
                            // A null response is ignored. A failure result shows the server's
                            // error message, and only a success starts the countdown.
                            if(responseJson!=null) {
                                BaseResult result = new Gson().fromJson(responseJson, BaseResult.class);
                                if (result.isSuccess()) {
                                    toastShort("发送验证码成功，请注意查收");
                                    countDownTimer.start();
                                } else {
                                    toastShort(result.getErrorMsg());
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 倒计时获取验证码
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60*1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            isCounting = true;
            // Integer division truncates, so 59,400 ms remaining shows as 59s.
            int second = (int)(millisUntilFinished/1000);
            tvGetCode.setText("发送成功(" + second + "s)");
        }

        @Override
        public void onFinish() {
            // Clearing the flag and restoring the label lets the user request a new code.
            isCounting = false;
            tvGetCode.setText("获取验证码");
        }
    };

    /**
     * Without the cancel, the remaining ticks would keep writing to tvGetCode after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        //离开页面时停止倒计时
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Shared by the get-code click and checkValue. Returns true only for a non-blank number that
     * passes StringUtil.isMobilePhone, and toasts the first problem it finds.
     */
    private boolean checkPhone(){
        boolean valid = false;
        if(StringUtil.isBlank(editPhone.getText())){
            toastShort("请输入手机号码！");
        } else if(!StringUtil.isMobilePhone(editPhone.getText().toString())){
            toastShort("请填写有效的手机号！");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Checks stop at the first failure, so only one toast appears. The order is phone, then code,
     * then a non-blank password, then a match with the confirmation. A blank confirmation has no
     * check of its own: password "abc" with an empty confirmation reports that the passwords do
     * not match.
     */
    private boolean checkValue(){
        boolean valid = false;
        if(checkPhone()){
            if(StringUtil.isBlank(editCode.getText())){
                toastShort("请填写验证码！");
            } else if(StringUtil.isBlank(editPassword.getText())){
                toastShort("密码不能为空！");
            } else {
                String pwd = editPassword.getText().toString();
                String pwd2 = editPasswordConfirm.getText().toString();
                if(!pwd.equals(pwd2)){
                    toastShort("两次输入的密码不一致！");
                } else {
                    valid = true;
                }
            }
        }
        return valid;
    }

}
