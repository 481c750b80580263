/*
 * Static checks for blank text, mobile numbers and e-mail addresses, each answering false on null
 * instead of throwing.
 */
package cn.dalrelix.taxrefund.utils;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * null、空串或只有空白字符都算空
     */
    public static boolean isBlank(CharSequence text) {
        // Trimming lets "  \t" count as blank.
        return text == null || text.toString().trim().length() == 0;
    }

    /**
     * 11 位、以 1 开头、第二位 3 到 9 的手机号码
     */
    public static boolean isMobilePhone(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
