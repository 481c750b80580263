package cn.dalrelix.taxrefund;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dalrelix.taxrefund.auth.activities.LoginOrRegisterActivity;

import org.junit.Test;

/**
 * The README's start command: starts the stand-in server and the launcher activity, and prints
 * what the screen shows. Not part of the test run (its name does not end in Test).
 */
public class StartApp extends AppTestBase {

    @Test
    public void startLauncher() {
        LoginOrRegisterActivity launcher = start(LoginOrRegisterActivity.class);
        System.out.println("== " + launcher.getClass().getSimpleName() + " (server on port " + System.getProperty("http.proxyPort") + ")");
        print(launcher.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
