/*
 * Hosts three tab fragments in one content container, switched by a bottom navigation bar. On
 * creation it starts independent requests that use the token stored on App: user info, the
 * member's company list and a version check. If the company list reports an invalid token, the
 * user is sent back to login. After the permission check, a welcome dialog offering a video is
 * shown once after a delay. When a new version is reported, the APK is streamed to a file in an
 * OkHttp callback, and a main-thread Handler closes the progress dialog and starts the installer.
 */
package cn.dalrelix.taxrefund.auth.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.view.View;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.auth.result.UserInfoResult;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.base.BaseFragment;
import cn.dalrelix.taxrefund.drawback.fragments.TabDrawback;
import cn.dalrelix.taxrefund.home.activities.VideoActivity;
import cn.dalrelix.taxrefund.home.fragments.TabHome;
import cn.dalrelix.taxrefund.home.result.MemberCompaniesResult;
import cn.dalrelix.taxrefund.mine.fragments.TabMine;
import cn.dalrelix.taxrefund.mine.results.CheckVersionResult;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.RequestParam;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.ACache;
import cn.dalrelix.taxrefund.utils.DialogUtil;
import cn.dalrelix.taxrefund.utils.FileUtil;
import cn.dalrelix.taxrefund.utils.LogUtil;
import cn.dalrelix.taxrefund.utils.StringUtil;
import cn.dalrelix.taxrefund.utils.SysUtil;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 主框架页面，采用BottomNavigationView切换首页、退税、我的三个标签页
 */
public class  MainActivity extends BaseActivity {

    /**
     * All three fragments are created once in onCreate and reused; each tab switch replaces the
     * container content with one of these same instances.
     */
    BaseFragment tabHome;
    BaseFragment tabMyDrawback;
    BaseFragment tabMine;
    /**
     * Read from App in onCreate before the requests start; getCompanyList dereferences it, so a
     * token must already be stored on App when this screen is created.
     */
    TokenInfo tokenInfo;



    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning false for an unknown id leaves that item unselected in the bar.
            // commitAllowingStateLoss lets a switch go through even after the activity state has
            // been saved, at the cost that the change may be lost on restore.
            boolean result = true;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    transaction.replace(R.id.content, tabHome).commitAllowingStateLoss();
                    break;
                case R.id.navigation_drawback:
                    transaction.replace(R.id.content, tabMyDrawback).commitAllowingStateLoss();
                    break;
                case R.id.navigation_mine:
                    transaction.replace(R.id.content, tabMine).commitAllowingStateLoss();
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tokenInfo = App.getInstance().getTokenInfo();


        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);


        //初始化主页面
        tabHome = new TabHome();
        tabMyDrawback = new TabDrawback();
        tabMine = new TabMine();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A plain commit is used here because onCreate runs before state is saved; Home is the tab
        // shown first.
        transaction.replace(R.id.content, tabHome).commit();


        //获取用户信息
        executeGetUserInfo();

        //获取企业信息
        getCompanyList();

        //绑定推送
        App.getInstance().bindPush(getActivity());

        //检测权限，判断是否显示观看视频
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
            int read = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int camera = checkSelfPermission(Manifest.permission.CAMERA);

            // Only the permissions not yet granted are collected, so the request asks for just
            // those. For example, storage granted and camera denied yields a one-entry array
            // holding CAMERA.
            List<String> permissionList = new ArrayList<>();
            boolean needRequest = false;

            // 检查是否有读取存储权限
            if (read != PackageManager.PERMISSION_GRANTED) {
                //如果没有就将该权限添加到数组中，后面统一申请。
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                needRequest = true;
            }
            // 检查是否有相机权限
            if(camera != PackageManager.PERMISSION_GRANTED){
                permissionList.add(Manifest.permission.CAMERA);
                needRequest = true;
            }


            if(needRequest){
                String[] permissions = new String[permissionList.size()];
                permissionList.toArray(permissions);
                // 1001 is the request code. onRequestPermissionsResult does not check it or the
                // grant results, and shows the welcome dialog whatever the user chose.
                requestPermissions(permissions, 1001);
            }else{
                //权限已全部授予，直接显示观看视频
                firstLoginDialog();
            }
        } else {
            //版本过低，不需要动态获取权限，决定直接显示观看视频
            firstLoginDialog();
        }

        //检测软件更新
        checkVersion();
    }

    /**
     * Holds the welcome dialog so its own click listener can dismiss it.
     */
    Dialog theDialog;

    /**
     * 下载新版本时的进度框，与首次登录的对话框分开保存，以免被其覆盖
     */
    Dialog progressDialog;



    /**
     * Shows the welcome dialog only while the cached keyHadLogin value is not exactly "TRUE".
     * Display is posted with a 1000 ms delay. The flag is written as soon as the dialog is shown,
     * not when it is dismissed, so later calls skip the dialog even if the user never tapped a
     * button. It is reached either directly from onCreate or later from the permission callback.
     */
    private void firstLoginDialog(){
        String hadLogin = ACache.get(getActivity()).getAsString("keyHadLogin");
        LogUtil.out(" hadLogin  =  " + hadLogin);
        if(StringUtil.isBlank(hadLogin) || !"TRUE".equals(hadLogin)){
            new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    theDialog = DialogUtil.showFirstLogin(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            theDialog.dismiss();
                            // Any button closes the dialog; only the confirm button also opens
                            // VideoActivity.
                            if (v.getId() == R.id.btnConfirm) startActivity(new Intent(getActivity(), VideoActivity.class));
                        }
                    });
                    ACache.get(getActivity()).put("keyHadLogin", "TRUE");
                }
            }.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Sends the installed version name and the platform. Network failures are ignored without
     * notice. Any successful result with non-null data is treated as a newer version, and the
     * download starts at once without asking the user.
     */
    private void checkVersion(){
        RequestParam getParam = new RequestParam();
        getParam.put("current_version", SysUtil.getVersionName(getActivity()));
        getParam.put("platform", "android");
        NetConnUtil.get(getActivity(), Urls.checkVersion, getParam, new NetCallback() {
            @Override
            public void onFailed(String exceptionMsg) {

            }

            @Override
            public void onSuccess(String responseJson) {
                CheckVersionResult versionResult = new Gson().fromJson(responseJson, CheckVersionResult.class);
                if(versionResult.isSuccess() && versionResult.getData()!=null){
                    toastShort("发现新版本！");
                    downloadApk(versionResult.getData().getApkUrl());
                }
            }
        });
    }

    /**
     * A blank URL stops before any dialog is shown. Otherwise the progress dialog opens here, and
     * both OkHttp callbacks report back through mHandler: what 0 for failure, what 1 for success.
     * The Handler is used because OkHttp runs these callbacks off the main thread, while the
     * dialog and the installer intent must be handled on it.
     */
    private void downloadApk(String apkUrl){
        if(StringUtil.isBlank(apkUrl)){
            toastShort("下载地址错误！");
        } else {
            progressDialog = DialogUtil.showProgress(getActivity());
            NetConnUtil.downloadFile(apkUrl, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    toastShort("下载失败！稍后重试");
                    mHandler.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //错误状态的应答不是安装包，按下载失败处理
                    if(!response.isSuccessful()){
                        response.close();
                        // A non-2xx status goes through onFailure, so it gets the same toast and
                        // what 0 message as a network error. The response is closed first because
                        // its body is never read.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // This is the same path the Handler later opens, so both places must resolve
                    // it through FileUtil.getUpdateApkFilePath.
                    String filePath = FileUtil.getUpdateApkFilePath(getActivity());
                    File file = new File(filePath);
                    file.deleteOnExit();
                    //应答和文件在任何情况下都关闭，复制出错也按下载失败处理
                    try(ResponseBody body = response.body(); FileOutputStream fos = new FileOutputStream(file)){
                        InputStream inputStream = body.byteStream();
                        // Copies in 2048-byte chunks; read returns -1 at end of stream. Only len
                        // bytes are written each pass because the last chunk is usually shorter
                        // than the buffer.
                        byte[] buf = new byte[2048];
                        int len = 0;
                        while((len = inputStream.read(buf))!=-1){
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                    } catch (IOException e){
                        onFailure(call, e);
                        return;
                    }
                    // Reached only after the whole body has been written and flushed.
                    mHandler.sendEmptyMessage(1);
                }
            });
        }
    }

    /**
     * 获取公司列表
     */
    private void getCompanyList(){
        // The numeric member id becomes a string by concatenating it with an empty string. On
        // success the companies are stored on App for other screens. An invalid-token result opens
        // LoginActivity and calls App.logOut. Any other failure result is dropped without notice.
        RequestParam getParam = new RequestParam();
        getParam.put("member_id" ,("" + tokenInfo.getMemberId()));
        getParam.put("member_token",tokenInfo.getToken());
        NetConnUtil.get(getActivity(), Urls.getCompanies, getParam, new NetCallback() {
            @Override
            public void onFailed(String exceptionMsg) {
                LogUtil.out("公司列表接口：%s", exceptionMsg);
            }

            @Override
            public void onSuccess(String responseJson) {
                MemberCompaniesResult companiesResult = new Gson().fromJson(responseJson, MemberCompaniesResult.class);
                if(companiesResult.isSuccess()){
                    App.getInstance().setMyCompanies(companiesResult.getCompanies());
                }else if(companiesResult.isInvalidToken()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    App.getInstance().logOut();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is forwarded to all three fragments, attached or not, so each fragment has
        // to filter by request code itself.
        tabHome.onActivityResult(requestCode, resultCode, data);
        tabMyDrawback.onActivityResult(requestCode, resultCode, data);
        tabMine.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //申请权限回调时，决定直接显示观看视频
        firstLoginDialog();
    }

    /**
     * 获取用户信息
     */
    private void executeGetUserInfo() {
        // A local read of App's token that shadows the tokenInfo field.
        TokenInfo tokenInfo = App.getInstance().getTokenInfo();
        RequestParam getParam = new RequestParam();
        getParam.put("member_id", "" + tokenInfo.getMemberId());
        getParam.put("member_token", tokenInfo.getToken());
        // Failures and unsuccessful results are ignored; only a successful result updates the user
        // info held on App.
        NetConnUtil.get(getActivity(), Urls.getUserInfo, getParam, new NetCallback() {
            @Override
            public void onFailed(String exceptionMsg) {

            }

            @Override
            public void onSuccess(String responseJson) {
                UserInfoResult userInfoResult = new Gson().fromJson(responseJson, UserInfoResult.class);
                if (userInfoResult.isSuccess()) {
                    App.getInstance().setUserInfo(userInfoResult.getData());
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main thread. what 1 means the APK file was fully written and launches the installer; any
     * other value only closes the progress dialog.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            if(msg.what==1){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String filePath = FileUtil.getUpdateApkFilePath(getActivity());
                File apkFile = new File(filePath);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(getActivity(), "cn.dalrelix.taxrefund.fileProvider", apkFile);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                }else{
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                }
                startActivity(intent);
            }
        }
    };

}
