/*
 * Entry screen for signed-out users: it sets up the shared header, then wires two buttons that
 * start the login or the registration screen on top of this one.
 */
package cn.dalrelix.taxrefund.auth.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.BaseActivity;

/**
 * 启动页：登录或注册
 */
public class LoginOrRegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_register);
        // Back arrow hidden (false) and the title taken from the app name resource; initHeader
        // must follow setContentView because it looks up views in that layout.
        initHeader(false, R.string.app_name);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished, so backing out of login returns here.
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), RegisterActivity.class));
            }
        });
    }
}
