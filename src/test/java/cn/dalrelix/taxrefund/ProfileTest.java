/*
 * Drives the profile screen and its nickname, email, phone, head image and password editors
 * against the test server. openProfile keeps the profile in an ActivityController, so after each
 * edit back() can wait for the editor's toast and then pause and resume the profile, which then
 * shows the new value. Head uploads are checked on the server side by headSaved: it reads the
 * member's head_img URL and decodes the stored file, which must be narrower than the 1600-pixel
 * photo that photo writes. Changing the password sends the member back to LoginActivity, so that
 * step comes last in the main flow.
 */
package cn.dalrelix.taxrefund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.widget.ImageView;

import cn.dalrelix.taxrefund.auth.activities.LoginActivity;
import cn.dalrelix.taxrefund.auth.activities.MainActivity;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.mine.activities.EditEmailActivity;
import cn.dalrelix.taxrefund.mine.activities.EditNicknameActivity;
import cn.dalrelix.taxrefund.mine.activities.EditPasswordActivity;
import cn.dalrelix.taxrefund.mine.activities.EditPhoneActivity;
import cn.dalrelix.taxrefund.mine.activities.ProfileActivity;
import cn.dalrelix.taxrefund.net.Urls;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

    /** Main (it loads App's user info), its Mine tab, then the profile (resumable). */
    private static ActivityController<ProfileActivity> openProfile() {
        // Main is started first so App's user info is loaded before the profile opens.
        MainActivity main = start(MainActivity.class);
        waitFor(() -> App.getInstance().getUserInfo() != null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mine);
        idle();
        click(main, R.id.viewProfile);
        // The profile is built through a controller from the intent the row started, so it can be
        // paused and resumed. It is returned only once the phone row is filled.
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class, nextIntent()).setup().windowFocusChanged(true);
        waitFor(() -> !text(c.get(), R.id.tvPhone).isEmpty());
        return c;
    }

    /** The edit screen answers and closes; the profile resumes. */
    private static void back(ActivityController<ProfileActivity> c, Activity edit, String toast) {
        waitForToast(toast);
        assertTrue(edit.isFinishing());
        // Pausing and resuming the profile lets it show the edited value; callers then poll for
        // the new text.
        c.pause().resume();
    }

    /** The camera or album photo: a 1600 x 1200 JPEG. */
    private static void photo(OutputStream out) throws Exception {
        // 1600 pixels wide, so a stored width under 1600 shows the head image was scaled down
        // before upload.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", out);
        out.close();
    }

    /** member/info names the uploaded, compressed head. */
    private static void headSaved() throws Exception {
        waitForToast("修改成功！");
        // The token info, serialised with Gson, is the request body for the member info call.
        JsonObject token = new Gson().toJsonTree(App.getInstance().getTokenInfo()).getAsJsonObject();
        String head = call(Urls.getUserInfo, token).getAsJsonObject("data").get("head_img").getAsString();
        assertTrue(head.startsWith(Urls.QI_HOST));
        // The head URL without its QI_HOST prefix is the key the server stored the file under.
        byte[] stored = server.storedFile(head.substring(Urls.QI_HOST.length()));
        assertTrue(ImageIO.read(new ByteArrayInputStream(stored)).getWidth() < 1600);
    }

    @Test
    public void profileEditsTheMember() throws Exception {
        String mobile = newMobile();
        // Password secret1 is reused as the original password in the password step.
        signIn(mobile, "secret1");
        ActivityController<ProfileActivity> c = openProfile();
        ProfileActivity profile = c.get();
        assertEquals(mobile, text(profile, R.id.tvPhone));

        click(profile, R.id.tvNickname);
        EditNicknameActivity nickname = next(EditNicknameActivity.class);
        type(nickname, R.id.editNickname, "小王");
        click(nickname, R.id.btnConfirm);
        back(c, nickname, "修改成功！");
        waitFor(() -> text(profile, R.id.tvNickname).equals("小王"));

        click(profile, R.id.viewEditEmail);
        EditEmailActivity email = next(EditEmailActivity.class);
        // An address with no dot after the @ is rejected at once; the toast is read without
        // waiting.
        type(email, R.id.editEmail, "wang@example");
        click(email, R.id.btnConfirm);
        assertEquals("邮箱地址格式错误!", ShadowToast.getTextOfLatestToast());
        type(email, R.id.editEmail, "wang@example.com");
        click(email, R.id.btnConfirm);
        back(c, email, "修改成功！");
        waitFor(() -> text(profile, R.id.tvEmail).equals("wang@example.com"));

        String newMobile = newMobile();
        click(profile, R.id.viewEditPhone);
        EditPhoneActivity phone = next(EditPhoneActivity.class);
        // With a phone already bound, the button reads 修改 and the field holds the current mobile.
        // The bind mode in the last test reads 绑定 instead.
        assertEquals("修改", text(phone, R.id.btnConfirm));
        assertEquals(mobile, text(phone, R.id.editPhone));
        type(phone, R.id.editPhone, newMobile);
        click(phone, R.id.tvGetCode);
        waitForToast("发送验证码成功，请注意查收");
        // server.smsCode returns the code sent to the new number.
        type(phone, R.id.editCode, server.smsCode(newMobile));
        click(phone, R.id.btnConfirm);
        back(c, phone, "成功！");
        assertEquals(newMobile, App.getInstance().getUserInfo().getMobile());
        waitFor(() -> text(profile, R.id.tvPhone).equals(newMobile));

        click(profile, R.id.civHead);
        ShadowDialog.getLatestDialog().findViewById(R.id.fromAlbum).performClick();
        // The album pick is an ACTION_PICK intent, and it is answered with the uri of a JPEG
        // written into the external cache.
        Intent pick = nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File album = new File(profile.getExternalCacheDir(), "album.jpg");
        photo(new FileOutputStream(album));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        headSaved();
        waitFor(() -> ((ImageView) profile.findViewById(R.id.civHead)).getDrawable() instanceof GlideDrawable);

        // Changing the password finishes the editor and opens LoginActivity. Signing in with the
        // new mobile and secret2 reaches Main, where the Mine tab and a new profile both load the
        // uploaded head through Glide.
        click(profile, R.id.viewEditPassword);
        EditPasswordActivity password = next(EditPasswordActivity.class);
        type(password, R.id.editOriginalPwd, "secret1");
        type(password, R.id.editPassword, "secret2");
        type(password, R.id.editPasswordConfirm, "secret2");
        click(password, R.id.btnConfirm);
        waitFor(password::isFinishing);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.editPhone, newMobile);
        type(login, R.id.editPassword, "secret2");
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
        MainActivity main = next(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mine);
        idle();
        waitFor(() -> ((ImageView) main.findViewById(R.id.civHead)).getDrawable() instanceof GlideDrawable);
        click(main, R.id.viewProfile);
        ProfileActivity again = next(ProfileActivity.class);
        waitFor(() -> ((ImageView) again.findViewById(R.id.civHead)).getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void headImageFromTheCamera() throws Exception {
        signIn();
        // The profile is built directly, without openProfile, since only the head upload is
        // checked here.
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup().windowFocusChanged(true);
        ProfileActivity profile = c.get();
        click(profile, R.id.civHead);
        ShadowDialog.getLatestDialog().findViewById(R.id.fromCamera).performClick();
        IntentForResult capture = shadowOf(profile).getNextStartedActivityForResult();
        // The photo is written to the EXTRA_OUTPUT uri the profile chose before it is recreated.
        photo(profile.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // The profile is made again from its saved state while the camera is open.
        shadowOf(c.recreate().get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        headSaved();
    }

    @Test
    public void rowsTappedBeforeTheProfileHasLoaded() {
        signIn();
        // The profile has no member data yet. The phone row then starts nothing, and the email row
        // opens its editor without a key_email extra.
        ProfileActivity profile = startOffline(ProfileActivity.class);
        click(profile, R.id.viewEditPhone);
        assertNull(shadowOf(profile).getNextStartedActivity());
        click(profile, R.id.viewEditEmail);
        assertFalse(next(EditEmailActivity.class).getIntent().hasExtra("key_email"));
    }

    @Test
    public void phoneAndPasswordScreensCheckTheirFields() {
        // The first signIn gives the number taken to one account. The second signIn switches to a
        // new member, so taken belongs to someone else.
        String taken = newMobile();
        signIn(taken, "secret1");
        signIn();
        start(MainActivity.class);
        waitFor(() -> App.getInstance().getUserInfo() != null);
        Intent intent = new Intent(App.getInstance(), EditPhoneActivity.class).putExtra("key_got_mobile", false);
        EditPhoneActivity phone = start(EditPhoneActivity.class, intent);
        assertEquals("绑定", text(phone, R.id.btnConfirm));
        // Checks come in this order: the phone format on the device, then the code on the server,
        // then whether the number is in use.
        type(phone, R.id.editPhone, "12345");
        click(phone, R.id.tvGetCode);
        assertEquals("请填写有效的手机号！", ShadowToast.getTextOfLatestToast());
        String mobile = newMobile();
        type(phone, R.id.editPhone, mobile);
        click(phone, R.id.tvGetCode);
        waitForToast("发送验证码成功，请注意查收");
        type(phone, R.id.editCode, "1");
        click(phone, R.id.btnConfirm);
        waitForToast("验证码错误");
        // The correct code is kept while the number is changed to taken, so the in-use toast comes
        // from the number and not from the code.
        type(phone, R.id.editCode, server.smsCode(mobile));
        type(phone, R.id.editPhone, taken);
        click(phone, R.id.btnConfirm);
        waitForToast("该手机号已被其他账号使用");
        type(phone, R.id.editPhone, mobile);
        click(phone, R.id.btnConfirm);
        waitFor(phone::isFinishing);
        assertEquals(mobile, App.getInstance().getUserInfo().getMobile());

        EditPasswordActivity password = start(EditPasswordActivity.class);
        // The password form checks the original, the new and the confirmation fields, then that
        // the two new passwords match. The server then rejects secret9 as the wrong original
        // password, and the screen stays open.
        click(password, R.id.btnConfirm);
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        type(password, R.id.editOriginalPwd, "secret9");
        click(password, R.id.btnConfirm);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(password, R.id.editPassword, "secret2");
        click(password, R.id.btnConfirm);
        assertEquals("请再次输入新密码", ShadowToast.getTextOfLatestToast());
        type(password, R.id.editPasswordConfirm, "secret3");
        click(password, R.id.btnConfirm);
        assertEquals("两次输入的新密码不一致!", ShadowToast.getTextOfLatestToast());
        type(password, R.id.editPasswordConfirm, "secret2");
        click(password, R.id.btnConfirm);
        waitForToast("原密码错误");
        assertFalse(password.isFinishing());
    }
}
