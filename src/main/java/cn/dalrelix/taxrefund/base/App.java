/*
 * Holds process-wide session state and the list of open screens. instance is set in onCreate and
 * read through getInstance by every BaseActivity, which registers itself on create and unregisters
 * on destroy. Login code stores the token and profile here, bindPush reads the token, and logOut
 * clears every session field before finishing all tracked screens.
 */
package cn.dalrelix.taxrefund.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.auth.entities.UserInfo;
import cn.dalrelix.taxrefund.home.entities.CompanyInfo;
import cn.dalrelix.taxrefund.mine.entities.UserStatistics;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.LogUtil;
import cn.dalrelix.taxrefund.utils.StringUtil;

import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局对象：保存登录会员的凭证、资料、公司和统计，并管理打开着的页面
 */
public class App extends Application {
    /**
     * Null until Application.onCreate runs; the platform runs that before any activity is created.
     */
    private static App instance;

    private TokenInfo tokenInfo;
    private UserInfo userInfo;
    private List<CompanyInfo> myCompanies = new ArrayList<>();
    private UserStatistics statistics;

    /**
     * Filled by BaseActivity.onCreate and emptied by onDestroy or finishAll, so only activities
     * derived from BaseActivity appear here.
     */
    private List<Activity> activities = new ArrayList<>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public List<CompanyInfo> getMyCompanies() {
        return myCompanies;
    }

    public void setMyCompanies(List<CompanyInfo> myCompanies) {
        this.myCompanies = myCompanies;
    }

    public void setStatistics(UserStatistics statistics) {
        this.statistics = statistics;
    }

    public boolean hasBoundPhone() {
        // False when no profile is loaded or its mobile is blank.
        return userInfo != null && !StringUtil.isBlank(userInfo.getMobile());
    }

    /**
     * 把推送服务给的设备号绑定到当前会员
     */
    public void bindPush(Context context) {
        // Must be called after setTokenInfo, because the member id and token are read from
        // tokenInfo.
        JsonObject postObj = new JsonObject();
        postObj.addProperty("member_id", tokenInfo.getMemberId());
        postObj.addProperty("member_token", tokenInfo.getToken());
        postObj.addProperty("device_token", PushAgent.getInstance(context).getRegistrationId());
        // The reply is only logged; neither callback changes any state.
        NetConnUtil.post(context, Urls.bindUmeng, postObj.toString(), new NetCallback() {
            @Override
            public void onSuccess(String json) {
                LogUtil.out("绑定推送：%s", json);
            }

            @Override
            public void onFailed(String info) {
                LogUtil.out("绑定推送失败：%s", info);
            }
        });
    }

    /**
     * 进入主页面时关掉它后面的页面（登录、注册等）
     */
    public void toMain() {
        // Finishes every tracked activity and empties the list, but keeps the session data.
        finishAll();
    }

    /**
     * 退出登录并关掉所有页面，调用方再打开起始页
     */
    public void toStartPage() {
        // Just delegates to logOut.
        logOut();
    }

    public void logOut() {
        tokenInfo = null;
        userInfo = null;
        // Reset to a fresh empty list rather than null, so getMyCompanies after logout returns an
        // empty list.
        myCompanies = new ArrayList<>();
        statistics = null;
        finishAll();
    }

    private void finishAll() {
        // Loops over a copy so a removeActivity call during the loop cannot disturb iteration; the
        // clear below empties the list at once, and later onDestroy removals find nothing to
        // remove.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
