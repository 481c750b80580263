/*
 * Opens the launcher screen and checks that its login button starts LoginActivity and its register
 * button starts RegisterActivity.
 */
package cn.dalrelix.taxrefund;

import cn.dalrelix.taxrefund.auth.activities.LoginActivity;
import cn.dalrelix.taxrefund.auth.activities.LoginOrRegisterActivity;
import cn.dalrelix.taxrefund.auth.activities.RegisterActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOffersLoginAndRegister() {
        LoginOrRegisterActivity launcher = start(LoginOrRegisterActivity.class);
        click(launcher, R.id.btnLogin);
        next(LoginActivity.class);
        click(launcher, R.id.btnRegister);
        next(RegisterActivity.class);
    }
}
