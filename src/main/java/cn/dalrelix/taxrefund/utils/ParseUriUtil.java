/*
 * Turns a Uri into a file path. A Uri with no scheme or the file scheme gives its own path. Any
 * other scheme is queried through the ContentResolver for the MediaStore DATA column of the first
 * row.
 */
package cn.dalrelix.taxrefund.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ParseUriUtil {

    /**
     * 把相册返回的 Uri 转成文件路径：file 直接取路径，content 查 MediaStore 的 DATA 列
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A bare path such as "/sdcard/a.jpg" parses with a null scheme, so it is returned as it
        // stands.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        // The query can give a null cursor, and a cursor with no rows leaves path null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
