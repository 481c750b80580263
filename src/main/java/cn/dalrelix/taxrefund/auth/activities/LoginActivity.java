/*
 * Collects a mobile number and password, validates them locally, posts them as a JSON body to the
 * login endpoint and, when the parsed token result reports success, opens the main screen, stores
 * the returned token on the App singleton and calls its toMain. A flag is set before the request
 * and cleared in both callbacks, so further login taps show a wait toast instead of sending a
 * second request. A separate link opens the password reset screen.
 */
package cn.dalrelix.taxrefund.auth.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.result.TokenResult;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.ACache;
import cn.dalrelix.taxrefund.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 用户登录页面
 */

public class LoginActivity extends BaseActivity {

    EditText editPhone;
    EditText editPassword;
    /**
     * True only between sending the login request and either callback; checkValue reads it first
     * to refuse repeated submissions.
     */
    boolean isRequesting = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initHeader(true, R.string.title_login);
        editPhone = findViewById(R.id.editPhone);
        editPassword = findViewById(R.id.editPassword);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs first, so executeLogin is reached only with a non-blank,
                // well-formed phone number and a non-blank password.
                if (checkValue()) {
                    executeLogin();
                }
            }
        });

        findViewById(R.id.viewForgotten).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ResetPasswordActivity.class));
            }
        });
    }

    private void executeLogin() {
        JsonObject postObj = new JsonObject();
        postObj.addProperty("mobile", editPhone.getText().toString());
        postObj.addProperty("password", editPassword.getText().toString());
        // Set before the call so that a tap arriving while the request is in flight is rejected by
        // checkValue.
        isRequesting = true;
        NetConnUtil.post(getActivity(), Urls.login, postObj.toString(), new NetCallback() {
            @Override
            public void onFailed(String exceptionMsg) {
                // Cleared on failure as well; otherwise the login button would stay blocked for
                // the rest of this screen's life.
                isRequesting = false;
                toastShort("登录失败exception");
            }

            @Override
            public void onSuccess(String responseJson) {
                isRequesting = false;
                TokenResult tokenResult = new Gson().fromJson(responseJson, TokenResult.class);
                if (tokenResult.isSuccess()) {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    // The token data is kept on App so that later screens, such as MainActivity,
                    // read the member id and token from there.
                    App.getInstance().setTokenInfo(tokenResult.getData());
                    App.getInstance().toMain();
                } else {
                    toastShort("登录失败error");
                }
            }
        });
    }

    String lastAuthJson = "";

    /**
     * Builds the same mobile/password JSON that login sends and stores it in ACache under
     * lastAuth, skipping the write when the string equals lastAuthJson.
     */
    private void saveAuth() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobile", editPhone.getText().toString());
        jsonObject.addProperty("password", editPassword.getText().toString());
        if (!jsonObject.toString().equals(lastAuthJson)) {
            ACache.get(getActivity()).put("lastAuth", jsonObject.toString());
        }
    }


    /**
     * Checks run in order and stop at the first failure, so only one toast appears. For example, a
     * blank phone reports the missing number even when the password is also blank. The in-flight
     * check comes first, so nothing else is validated while a request is pending.
     */
    private boolean checkValue(){
        boolean valid = false;
        if(isRequesting){
            toastShort("正在处理请求，请稍候！");
        } else if(StringUtil.isBlank(editPhone.getText())){
            toastShort("请输入手机号码!");
        } else if(!StringUtil.isMobilePhone(editPhone.getText().toString())){
            toastShort("手机号码格式错误!");
        } else if(StringUtil.isBlank(editPassword.getText())){
            toastShort("请输入密码！");
        } else {
            valid = true;
        }
        return valid;
    }
}
