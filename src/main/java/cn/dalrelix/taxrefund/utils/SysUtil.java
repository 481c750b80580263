/*
 * Reads the screen width in pixels and the app's version name. A failed package lookup gives an
 * empty string rather than an exception.
 */
package cn.dalrelix.taxrefund.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SysUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 清单里的 versionName，读不到时为空串
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
