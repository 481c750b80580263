/*
 * Drives the account screens against the test server: registering with an SMS code, field checks
 * on registration and login, password reset, logout and a stale token. Each test takes a fresh
 * number from newMobile, so accounts left by other tests don't clash. signIn registers through the
 * API and stores the token in App, and tests clear it with setTokenInfo(null) when they need a
 * signed-out start. Screens open with start, and each screen the app launches is checked and
 * opened with next.
 */
package cn.dalrelix.taxrefund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.dalrelix.taxrefund.auth.activities.LoginActivity;
import cn.dalrelix.taxrefund.auth.activities.LoginOrRegisterActivity;
import cn.dalrelix.taxrefund.auth.activities.MainActivity;
import cn.dalrelix.taxrefund.auth.activities.RegisterActivity;
import cn.dalrelix.taxrefund.auth.activities.ResetPasswordActivity;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.mine.activities.ProfileActivity;
import cn.dalrelix.taxrefund.net.Urls;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    /**
     * The click goes before the wait because a field check toasts at once, while a server refusal
     * arrives later.
     */
    private static void submit(RegisterActivity activity, String expectedToast) {
        click(activity, R.id.btnRegister);
        waitForToast(expectedToast);
    }

    @Test
    public void registerWithSmsCodeLandsInMain() {
        LoginOrRegisterActivity launcher = start(LoginOrRegisterActivity.class);
        click(launcher, R.id.btnRegister);
        RegisterActivity register = next(RegisterActivity.class);
        String mobile = newMobile();
        type(register, R.id.editPhone, mobile);
        click(register, R.id.viewGetCode);
        // The button text starts with this prefix only once the server has answered, so
        // server.smsCode then has a code for the number.
        waitFor(() -> text(register, R.id.viewGetCode).startsWith("发送成功("));

        type(register, R.id.editCode, server.smsCode(mobile));
        type(register, R.id.editPassword, "secret1");
        type(register, R.id.editPasswordConfirm, "secret1");
        submit(register, "注册成功！");

        assertTrue(register.isFinishing());
        // A successful registration closes the chooser screen as well as the form.
        assertTrue(launcher.isFinishing());
        next(MainActivity.class);
        assertTrue(App.getInstance().getTokenInfo().getMemberId() > 0);
    }

    @Test
    public void registerChecksItsFieldsAndShowsTheServersRefusal() {
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.viewGetCode);
        // With no number typed, the code request is refused locally with a toast.
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        type(register, R.id.editPhone, "12345");
        submit(register, "请填写有效的手机号！");
        type(register, R.id.editPhone, newMobile());
        submit(register, "请填写验证码！");
        // No code was requested for this number, so the last submit passes every local check and
        // shows the server's refusal, leaving no token stored.
        type(register, R.id.editCode, "000000");
        submit(register, "密码不能为空！");
        type(register, R.id.editPassword, "secret1");
        type(register, R.id.editPasswordConfirm, "secret2");
        submit(register, "两次输入的密码不一致！");
        type(register, R.id.editPasswordConfirm, "secret1");
        submit(register, "注册失败！error");
        assertNull(App.getInstance().getTokenInfo());
    }

    @Test
    public void loginChecksThenLandsInMain() {
        String mobile = newMobile();
        signIn(mobile, "secret1");
        // The account stays on the server, and only the stored token is dropped so the login
        // screen starts signed out.
        App.getInstance().setTokenInfo(null);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btnLogin);
        assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.editPhone, "2345");
        click(login, R.id.btnLogin);
        assertEquals("手机号码格式错误!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.editPhone, mobile);
        click(login, R.id.btnLogin);
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.editPassword, "wrong");
        click(login, R.id.btnLogin);
        // The second click comes while the first request is in flight and gets the busy toast. The
        // wrong password then fails with the server's message.
        click(login, R.id.btnLogin);
        assertEquals("正在处理请求，请稍候！", ShadowToast.getTextOfLatestToast());
        waitForToast("登录失败error");

        type(login, R.id.editPassword, "secret1");
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
        next(MainActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() {
        String mobile = newMobile();
        signIn(mobile, "secret1");
        App.getInstance().setTokenInfo(null);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.viewForgotten);
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        type(reset, R.id.editPhone, mobile);
        click(reset, R.id.viewGetCode);
        waitFor(() -> text(reset, R.id.viewGetCode).startsWith("发送成功("));
        type(reset, R.id.editCode, server.smsCode(mobile));
        type(reset, R.id.editPassword, "secret2");
        type(reset, R.id.editPasswordConfirm, "secret3");
        click(reset, R.id.btnConfirm);
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.editPasswordConfirm, "secret2");
        click(reset, R.id.btnConfirm);
        // The reset screen closes back to the same login screen, and signing in there with the new
        // password proves the change.
        waitFor(reset::isFinishing);

        type(login, R.id.editPhone, mobile);
        type(login, R.id.editPassword, "secret2");
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
        next(MainActivity.class);
    }

    @Test
    public void logoutReturnsToTheStartPage() {
        signIn();
        ProfileActivity profile = start(ProfileActivity.class);
        click(profile, R.id.btnLogout);
        // Logout finishes the screen and drops the token without waiting for the server.
        assertTrue(profile.isFinishing());
        assertNull(App.getInstance().getTokenInfo());
        next(LoginOrRegisterActivity.class);
    }

    @Test
    public void staleTokenLeadsToLogin() {
        String mobile = newMobile();
        signIn(mobile, "secret1");
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        body.addProperty("password", "secret1");
        // A second login through the API leaves the token that signIn stored stale. MainActivity
        // then clears it and sends the user to login.
        call(Urls.login, body);
        MainActivity main = start(MainActivity.class);
        waitFor(main::isFinishing);
        assertNull(App.getInstance().getTokenInfo());
        next(LoginActivity.class);
    }
}
