/*
 * Shared base for screens. It registers each screen with App for its lifetime, and it offers
 * header setup, an optional right button routed to an overridable hook, and a toast helper that
 * can be called from any thread. The header methods look up views by id, so they must run after
 * setContentView with a layout that contains the header.
 */
package cn.dalrelix.taxrefund.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrelix.taxrefund.R;

/**
 * 页面基类：公共标题栏（返回、标题、右侧按钮）、Toast 和分页参数 pn、ps
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * These start at 1 and 10; they are boxed and protected so subclasses can read and change
     * them.
     */
    protected Integer pn = 1;
    protected Integer ps = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so App.finishAll can close this screen.
        App.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        App.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    public void initHeader(boolean showBack, int titleResId) {
        // Resolves the string resource and delegates to the String overload.
        initHeader(showBack, getString(titleResId));
    }

    public void initHeader(boolean showBack, String title) {
        ((TextView) findViewById(R.id.headerTitle)).setText(title);
        View back = findViewById(R.id.headerBack);
        // GONE also gives up the arrow's space; the click listener is attached either way.
        back.setVisibility(showBack ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void showRightButton(String text) {
        Button btnRight = findViewById(R.id.headerRightButton);
        btnRight.setText(text);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards to the hook, so a subclass overrides one method instead of wiring the
                // button itself.
                OnRightButtonClicked();
            }
        });
    }

    /**
     * 右侧按钮的点击，由需要的页面覆写
     */
    public void OnRightButtonClicked() {
    }

    /**
     * 网络回调可能在子线程，Toast 统一放到主线程显示
     */
    public void toastShort(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
