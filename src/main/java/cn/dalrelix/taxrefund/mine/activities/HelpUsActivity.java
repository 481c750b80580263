/*
 * Gives the help centre menu: four rows open help pages (CommonWebActivity with a key_web_type
 * value) or the feedback form, and one row checks for an app update. The update path runs
 * checkVersion, then downloadApk, which saves the APK on an OkHttp thread, then mHandler, which
 * closes the progress dialog and opens the installer. theDialog and the fixed APK path from
 * FileUtil are shared along that path. The signature check in isSignedLikeThisApp is the last gate
 * before the installer starts.
 */
package cn.dalrelix.taxrefund.mine.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.base.CommonWebActivity;
import cn.dalrelix.taxrefund.base.WebType;
import cn.dalrelix.taxrefund.mine.results.CheckVersionResult;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.RequestParam;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.DialogUtil;
import cn.dalrelix.taxrefund.utils.FileUtil;
import cn.dalrelix.taxrefund.utils.StringUtil;
import cn.dalrelix.taxrefund.utils.SysUtil;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Problems, RefundPolicy, About and VersionDes are inherited constants, not declared in this
 * class.
 */
public class HelpUsActivity extends BaseActivity implements View.OnClickListener, WebType {

    /**
     * Progress dialog for the APK download. downloadApk sets it and mHandler dismisses it, so a
     * message must never arrive before it is set.
     */
    Dialog theDialog;
    TextView tvVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_us);
        initHeader(true, "帮助中心");

        initViews();
    }

    private void initViews() {
        findViewById(R.id.viewProblems).setOnClickListener(this);
        findViewById(R.id.viewRefundPolicy).setOnClickListener(this);
        findViewById(R.id.viewProposal).setOnClickListener(this);
        findViewById(R.id.viewAbout).setOnClickListener(this);
        findViewById(R.id.viewVersion).setOnClickListener(this);
        findViewById(R.id.viewVersionDes).setOnClickListener(this);

        tvVersion = findViewById(R.id.tvVersion);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the installed version name, the same value that checkVersion sends as
        // current_version.
        tvVersion.setText("当前版本(" + SysUtil.getVersionName(getActivity()) + ")");
    }

    @Override
    public void onClick(View view) {
        // Each row fills this one intent, and each case that opens a screen breaks to the shared
        // startActivity below.
        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.viewProblems:
                intent.setClass(getActivity(), CommonWebActivity.class);
                intent.putExtra("key_web_type", Problems);

                break;
            case R.id.viewRefundPolicy:
                intent.setClass(getActivity(), CommonWebActivity.class);
                intent.putExtra("key_web_type", RefundPolicy);

                break;
            case R.id.viewProposal:
                intent.setClass(getActivity(), ProposalActivity.class);

                break;
            case R.id.viewAbout:
                intent.setClass(getActivity(), CommonWebActivity.class);
                intent.putExtra("key_web_type", About);

                break;
            case R.id.viewVersionDes:
                intent.setClass(getActivity(), CommonWebActivity.class);
                intent.putExtra("key_web_type", VersionDes);

                break;
            case R.id.viewVersion:
                // This row starts a network check instead of a screen, so it returns before
                // startActivity.
                checkVersion();

                return;
            default:
                break;
        }

        startActivity(intent);
    }

    private void checkVersion() {
        RequestParam getParam = new RequestParam();
        // The server decides whether an update exists from the version name and platform; the app
        // compares no versions itself.
        getParam.put("current_version", SysUtil.getVersionName(getActivity()));
        getParam.put("platform", "android");

        NetConnUtil.get(getActivity(), Urls.checkVersion, getParam, new NetCallback() {
            @Override
            public void onFailed(String exceptionMsg) {
                // A network failure is reported the same way as having no update.
                toastShort("未发现新版本！");
            }

            @Override
            public void onSuccess(String responseJson) {
                Gson gson = new Gson();
                CheckVersionResult versionResult = gson.fromJson(responseJson, CheckVersionResult.class);

                // An update is assumed only when the call succeeded and carried data. A success
                // with null data counts as no update.
                if (versionResult.isSuccess() && versionResult.getData() != null) {
                    toastShort("发现新版本！");

                    downloadApk(versionResult.getData().getApkUrl());
                } else {
                    toastShort("未发现新版本！");
                }
            }
        });
    }

    private void downloadApk(String apkUrl) {
        // A blank URL stops here, before the progress dialog is shown, so no dismiss message is
        // needed.
        if (StringUtil.isBlank(apkUrl)) {
            toastShort("下载地址错误！");

            return;
        }

        theDialog = DialogUtil.showProgress(getActivity());

        NetConnUtil.downloadFile(apkUrl, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toastShort("下载失败！稍后重试");

                // Message 0 only closes the dialog.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The APK goes to a fixed path that mHandler reads back to launch the installer.
                // FileOutputStream truncates the file, so each download replaces the previous one.
                String filePath = FileUtil.getUpdateApkFilePath(getActivity());
                File mFile = new File(filePath);
                mFile.deleteOnExit();

                // The body and the file are closed on every path; a failed copy counts as a failed
                // download.
                try (ResponseBody body = response.body(); FileOutputStream fos = new FileOutputStream(mFile)) {
                    InputStream inputStream = body.byteStream();
                    byte[] buf = new byte[2048];
                    int len = 0;
                    // Copies in 2048-byte chunks until read returns -1 at end of stream. A
                    // 5000-byte APK takes reads of 2048, 2048 and 904 bytes.
                    while ((len = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                } catch (IOException e) {
                    onFailure(call, e);

                    return;
                }

                // Reached only after the full copy and flush, so the installer never gets a partly
                // written file from this download.
                mHandler.sendEmptyMessage(1);
            }
        });

    }

    // what == 1: download finished, open the installer; otherwise just close the progress dialog
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The handler is created with the activity on the main thread, so messages sent from
            // OkHttp threads are handled there, where the dialog and startActivity can be used.
            theDialog.dismiss();

            if (msg.what == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String filePath = FileUtil.getUpdateApkFilePath(getActivity());

                File apkFile = new File(filePath);
                // The file is installed only if it is this app's package signed with the same
                // certificates; otherwise it is treated as a failed download.
                if (!isSignedLikeThisApp(apkFile)) {
                    toastShort("下载失败！稍后重试");

                    return;
                }
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

                startActivity(intent);
            }
        }
    };

    /**
     * Returns true only when the archive parses, names this app's package and has a signature
     * array equal, element by element and in order, to the installed app's. Any missing piece or
     * lookup failure gives false.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName))
                return false;
            PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return ownInfo.signatures != null && Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
