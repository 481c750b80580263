/*
 * Drives the signed-in main screen and the screens it opens under Robolectric, against the test
 * server held in server, checking the intents, dialogs, toasts and views each tap produces. Most
 * tests call signIn first and then poll the App singleton, which fills in the member, companies
 * and bound phone after MainActivity starts. Each test that publishes version 1.1.0 with
 * server.release puts 1.0.0 back in a finally block, because at 1.0.0 the app finds no update and
 * later launches must not start a download. Web pages are told apart only by the key_web_type
 * extra, and webPageFollowsItsType fixes its 1 to 7 mapping.
 */
package cn.dalrelix.taxrefund;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomNavigationView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import cn.dalrelix.taxrefund.auth.activities.MainActivity;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.CommonWebActivity;
import cn.dalrelix.taxrefund.drawback.activities.ApplyRefundActivity;
import cn.dalrelix.taxrefund.drawback.activities.MyInvoiceActivity;
import cn.dalrelix.taxrefund.drawback.activities.RefundOrdersActivity;
import cn.dalrelix.taxrefund.home.activities.MyInvoiceTitlesActivity;
import cn.dalrelix.taxrefund.home.activities.UploadInvoiceActivity;
import cn.dalrelix.taxrefund.home.activities.VideoActivity;
import cn.dalrelix.taxrefund.mine.activities.DownloadActivity;
import cn.dalrelix.taxrefund.mine.activities.EditPhoneActivity;
import cn.dalrelix.taxrefund.mine.activities.HelpUsActivity;
import cn.dalrelix.taxrefund.mine.activities.ProposalActivity;
import cn.dalrelix.taxrefund.mine.activities.StatisticActivity;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.FileUtil;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    /**
     * Class name of the next started intent's target, so a tap is checked by the screen it opens.
     */
    private static String startedClass() {
        return nextIntent().getComponent().getClassName();
    }

    /**
     * Asserts that the next started screen is CommonWebActivity and returns its key_web_type
     * extra. A missing extra gives 0, which fails every caller's assert on a value from 1 to 7.
     */
    private static int webType() {
        Intent intent = nextIntent();
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("key_web_type", 0);
    }

    @Test
    public void mainLoadsTheMemberBindsPushAndSwitchesTabs() {
        TokenInfo token = signIn();
        // One invoice with two images is added and reviewed with 1, 2, 80, so the member has
        // invoice data when main loads.
        review(token, addInvoice(token, 2), 1, 2, 80);
        MainActivity main = start(MainActivity.class);
        // The member and its companies arrive asynchronously, so the test polls App until both are
        // present before reading them.
        waitFor(() -> App.getInstance().getUserInfo() != null && !App.getInstance().getMyCompanies().isEmpty());
        assertTrue(App.getInstance().hasBoundPhone());
        assertEquals("银座电器", App.getInstance().getMyCompanies().get(0).getName());
        // Main registers a push device token with the server, and the token stored for this member
        // must equal the push agent's registration id.
        waitFor(() -> server.deviceToken(token.getMemberId()) != null);
        assertEquals(PushAgent.getInstance(main).getRegistrationId(), server.deviceToken(token.getMemberId()));

        // Each tab switch is followed by idle() so the fragment change runs before the header
        // title is read.
        BottomNavigationView navigation = (BottomNavigationView) main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_drawback);
        idle();
        assertEquals("退税", text(main, R.id.headerTitle));
        navigation.setSelectedItemId(R.id.navigation_mine);
        idle();
        assertEquals("我的", text(main, R.id.headerTitle));
        navigation.setSelectedItemId(R.id.navigation_home);
        idle();
        assertEquals("首页", text(main, R.id.headerTitle));
    }

    @Test
    public void firstLoginDialogShowsOnceAndOpensTheVideo() {
        signIn();
        MainActivity main = start(MainActivity.class);
        // Main asks for permissions on start with request code 1001. Answering with two grants
        // lets it go on to the first-login dialog, which shows after the 1000 ms idle.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        main.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleFor(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming closes the dialog and opens VideoActivity, which must already be playing
        // Urls.videoUrl.
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertFalse(dialog.isShowing());
        VideoView video = (VideoView) next(VideoActivity.class).findViewById(R.id.videoView);
        assertEquals(Urls.videoUrl, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        // With both permissions granted up front, the second launch requests none. Its latest
        // dialog must not be showing, so the first-login dialog appears only on the first launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        start(MainActivity.class);
        idleFor(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity current = start(MainActivity.class);
        waitFor(() -> App.getInstance().getUserInfo() != null);
        // At release 1.0.0 the version check finds nothing: there is no toast and no started
        // activity. This is the baseline for the 1.1.0 launch below.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(current).getNextStartedActivity());

        // Publishing 1.1.0 makes the next launch toast about the new version, download the apk and
        // start the installer.
        server.release("1.1.0");
        try {
            MainActivity main = start(MainActivity.class);
            waitForToast("发现新版本！");
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer gets the apk through the app's file provider authority, and the saved
            // file must match, byte for byte, the server's taxrefund-1.1.0.apk.
            assertEquals("cn.dalrelix.taxrefund.fileProvider", install.getData().getAuthority());
            assertArrayEquals(server.storedFile("apk/taxrefund-1.1.0.apk"), Files.readAllBytes(new File(FileUtil.getUpdateApkFilePath(main)).toPath()));
        } finally {
            // Runs even when an assert fails, so later tests see no update.
            server.release("1.0.0");
        }
    }

    @Test
    public void firstLoginAndUpdateDialogsEachCloseThemselves() {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        server.release("1.1.0");
        try {
            MainActivity main;
            // The first-login dialog comes up while the version check waits for the server.
            synchronized (server) {
                main = start(MainActivity.class);
                idleFor(1000);
            }
            // The latest dialog is read before the version toast, so it is still the first-login
            // dialog. After the toast, the latest dialog is the download progress dialog.
            Dialog firstLogin = ShadowDialog.getLatestDialog();
            waitForToast("发现新版本！");
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            // Once the installer starts, the progress dialog has already closed itself. The
            // first-login dialog stays open until its cancel button is tapped.
            assertFalse(progress.isShowing());
            firstLogin.findViewById(R.id.btnCancel).performClick();
            assertFalse(firstLogin.isShowing());
        } finally {
            server.release("1.0.0");
        }
    }

    @Test
    public void homeTabOpensPagesAndOffersUpload() {
        signIn();
        MainActivity main = start(MainActivity.class);
        // Web types follow the table in webPageFollowsItsType. The header text opens type 1
        // (webRefundProcess), and both notice and getSamples open type 5 (webExamples).
        click(main, R.id.headerRightText);
        assertEquals(1, webType());
        click(main, R.id.notice);
        assertEquals(5, webType());
        click(main, R.id.getSamples);
        assertEquals(5, webType());

        waitFor(() -> App.getInstance().hasBoundPhone());
        // With the mobile cleared, the upload button first asks to bind a phone. Confirming opens
        // EditPhoneActivity with key_got_mobile false, the bind mode whose button text ProfileTest
        // checks.
        App.getInstance().getUserInfo().setMobile("");
        click(main, R.id.btnUploadInvoices);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Intent bind = nextIntent();
        assertEquals(EditPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertFalse(bind.getBooleanExtra("key_got_mobile", true));

        // With a mobile set, the button shows the photo source dialog instead, and the album
        // choice is started for a result.
        App.getInstance().getUserInfo().setMobile(newMobile());
        click(main, R.id.btnUploadInvoices);
        ShadowDialog.getLatestDialog().findViewById(R.id.fromAlbum).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // The picker answers with a selector_results list. UploadInvoiceActivity gets the paths
        // joined with a comma after each one, so two paths give "/sdcard/a.jpg,/sdcard/b.jpg,"
        // with a trailing comma.
        Intent picked = new Intent().putStringArrayListExtra("selector_results", new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")));
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, picked);
        Intent upload = nextIntent();
        assertEquals(UploadInvoiceActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("/sdcard/a.jpg,/sdcard/b.jpg,", upload.getStringExtra("key_selected_images"));
    }

    @Test
    public void drawbackTabOpensItsScreensAndTakesAPhoto() {
        signIn();
        MainActivity main = start(MainActivity.class);
        waitFor(() -> App.getInstance().hasBoundPhone());
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_drawback);
        idle();
        // Each drawback row opens its own screen, and the intents are checked in the order the
        // rows are tapped.
        click(main, R.id.viewWantInvoice);
        assertEquals(MyInvoiceTitlesActivity.class.getName(), startedClass());
        click(main, R.id.viewCheckInvoice);
        assertEquals(MyInvoiceActivity.class.getName(), startedClass());
        click(main, R.id.viewApplyRefund);
        assertEquals(ApplyRefundActivity.class.getName(), startedClass());
        click(main, R.id.viewTraceProcess);
        assertEquals(RefundOrdersActivity.class.getName(), startedClass());

        click(main, R.id.viewUpload);
        ShadowDialog.getLatestDialog().findViewById(R.id.fromCamera).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        // The camera answers with null data, yet the path passed on must start with the photo
        // directory plus /photo. So the activity names the photo file itself before it starts the
        // camera.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        String photo = nextIntent().getStringExtra("key_selected_images");
        assertTrue(photo.startsWith(FileUtil.getPhotoDir(main) + "/photo"));
    }

    @Test
    public void mineTabShowsTheCountersAndOpensStatistics() {
        TokenInfo token = signIn();
        // One invoice with two images is reviewed with 1, 2, 80, and the nickname is set through
        // updateProfile using the member JSON.
        review(token, addInvoice(token, 2), 1, 2, 80);
        JsonObject nickname = member(token);
        nickname.addProperty("nickname", "小李");
        call(Urls.updateProfile, nickname);
        MainActivity main = start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mine);
        idle();
        // Counters load asynchronously. Polling on upload count 2 and the nickname together
        // ensures both the invoice and profile data have arrived. With this setup the tab then
        // shows 1 valid, 0 refunds and amount 0.0.
        waitFor(() -> "2".equals(text(main, R.id.tvUploadCount)) && "小李".equals(text(main, R.id.tvNickname)));
        assertEquals("1", text(main, R.id.tvValidCount));
        assertEquals("0", text(main, R.id.tvRefundCnt));
        assertEquals("0.0", text(main, R.id.tvRefundAmount));

        click(main, R.id.viewInvoiceStatistic);
        StatisticActivity statistic = next(StatisticActivity.class);
        ListView rows = (ListView) statistic.findViewById(R.id.lvStatistics);
        // The statistics list loads asynchronously. Its single row sums the reviewed invoice:
        // quantity 2 and ￥80.0, matching the 2 and 80 passed to review.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("2", text(row, R.id.tvQty));
        assertEquals("￥80.0", text(row, R.id.tvAmount));
        // The refund statistic is identified only by key_statistics_type "refund". Contact service
        // opens web type 7 (webServiceContacts).
        click(main, R.id.viewRefundStatistic);
        assertEquals("refund", nextIntent().getStringExtra("key_statistics_type"));
        click(main, R.id.viewHelpUs);
        assertEquals(HelpUsActivity.class.getName(), startedClass());
        click(main, R.id.viewContactService);
        assertEquals(7, webType());
    }

    @Test
    public void webPageFollowsItsType() {
        // Index type - 1 maps each web type onto this array. For example, type 5 loads urls[4],
        // webExamples, and type 7 loads urls[6], webServiceContacts.
        String[] urls = {Urls.webRefundProcess, Urls.webProblems, Urls.webRefundNotice, Urls.webAboutUs, Urls.webExamples, Urls.webVersionDes, Urls.webServiceContacts};
        for (int type = 1; type <= 7; type++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class).putExtra("key_web_type", type);
            WebView web = (WebView) start(CommonWebActivity.class, intent).findViewById(R.id.webView);
            assertEquals(urls[type - 1], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void helpCentreOpensPagesTakesFeedbackAndChecksVersions() {
        signIn();
        // HelpUsActivity is built through a controller so it can be paused and resumed. It shows
        // version 1.0.0, and resuming must not bring up any dialog.
        ActivityController<HelpUsActivity> c = Robolectric.buildActivity(HelpUsActivity.class).setup().windowFocusChanged(true);
        HelpUsActivity help = c.get();
        assertEquals("当前版本(1.0.0)", text(help, R.id.tvVersion));
        c.pause().resume();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        click(help, R.id.viewProblems);
        // As in the type table: 2 is problems, 3 the refund notice, 4 about us and 6 the version
        // description.
        assertEquals(2, webType());
        click(help, R.id.viewRefundPolicy);
        assertEquals(3, webType());
        click(help, R.id.viewAbout);
        assertEquals(4, webType());
        click(help, R.id.viewVersionDes);
        assertEquals(6, webType());

        click(help, R.id.viewProposal);
        ProposalActivity proposal = next(ProposalActivity.class);
        // The proposal form checks contact, phone and content in that order and toasts about the
        // first empty one. A full form is sent, the screen finishes, and the server's latest
        // proposal holds the content.
        click(proposal, R.id.btnConfirm);
        assertEquals("请填写联系人", ShadowToast.getTextOfLatestToast());
        type(proposal, R.id.editContact, "张三");
        click(proposal, R.id.btnConfirm);
        assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
        type(proposal, R.id.editPhone, "13800000000");
        click(proposal, R.id.btnConfirm);
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        type(proposal, R.id.editContent, "上传很慢");
        click(proposal, R.id.btnConfirm);
        waitFor(proposal::isFinishing);
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("上传很慢", server.proposals().get(server.proposals().size() - 1).get("content").getAsString());

        // At release 1.0.0, the manual check toasts that there is no new version.
        click(help, R.id.viewVersion);
        waitForToast("未发现新版本！");
        server.release("1.1.0");
        try {
            // The apk can't be written: the download fails and its progress dialog closes.
            File apk = new File(FileUtil.getUpdateApkFilePath(help));
            // mkdir succeeding shows nothing existed at the apk path, and the directory now blocks
            // writing the file there.
            assertTrue(apk.mkdir());
            click(help, R.id.viewVersion);
            waitForToast("下载失败！稍后重试");
            // The latest dialog after the failure toast is the download progress dialog, which
            // must close on its own.
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
            assertTrue(apk.delete());
            // Clearing toasts means the next waitForToast can only match a new failure. This
            // second attempt also fails and starts no installer.
            ShadowToast.reset();
            click(help, R.id.viewVersion);
            waitForToast("下载失败！稍后重试");
            assertNull(shadowOf(help).getNextStartedActivity());
        } finally {
            server.release("1.0.0");
        }
    }

    @Test
    public void downloadScreenFollowsTheDownloadThenStartsTheInstaller() {
        // DownloadActivity takes its url from key_url. Here it is the 1.0.0 apk under QI_HOST,
        // which the server serves.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
                .putExtra("key_url", Urls.QI_HOST + "apk/taxrefund-1.0.0.apk");
        DownloadActivity download = start(DownloadActivity.class, intent);
        waitFor(() -> shadowOf(download).peekNextStartedActivity() != null);
        // The progress bar reaches 100 before the installer starts, and the installer's data
        // points at a non-empty written file.
        assertEquals(100, ((NumberProgressBar) download.findViewById(R.id.downloadProgress)).getProgress());
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);

        // The same intent pointed at a missing apk ends in the failure toast. idle() runs queued
        // work first, so a late installer start would still be caught.
        intent.putExtra("key_url", Urls.QI_HOST + "apk/missing.apk");
        DownloadActivity missing = start(DownloadActivity.class, intent);
        waitForToast("下载失败！稍后重试");
        idle();
        assertNull(shadowOf(missing).getNextStartedActivity());
    }
}
