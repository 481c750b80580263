/*
 * Writes debug-level logcat messages under two tags, a main one and a temporary one, with optional
 * String.format formatting.
 */
package cn.dalrelix.taxrefund.utils;

import android.util.Log;

public class LogUtil {
    private static String LOG_TAG = "TaxRefundLog";

    private static String TEMP_TAG = "tempTaxRefundLog";

    public static void out(String message){
        Log.d(LOG_TAG, message);
    }

    public static void out(String format, Object... args){
        try{
            // A format that does not match its arguments throws. The exception is caught and
            // printed, so the message is dropped instead of failing the caller.
            String msg = String.format(format, args);
            Log.d(LOG_TAG, msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void tempLog(String message){
        Log.d(TEMP_TAG, message);
    }

    public static void tempLog(String format, Object... args){
        try{
            String msg = String.format(format, args);
            Log.d(TEMP_TAG, msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
