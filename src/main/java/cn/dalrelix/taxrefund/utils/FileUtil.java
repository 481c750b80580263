/*
 * Resolves files under the app's external cache directory: a camera photo folder holding
 * timestamp-named jpg files, and a fixed path for a downloaded update package. Folders are created
 * on demand.
 */
package cn.dalrelix.taxrefund.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    public static File getFileRoot(Context context) {

        // getExternalCacheDir can return null when external storage is unavailable. The path
        // helpers concatenate it, so their paths would then start with the text null.
        return context.getExternalCacheDir();

    }

    public static void createDirs(String targetDir){
        File dirs = new File(targetDir);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
    }

    public static String getPhotoDir(Context context) {
        String path = context.getExternalCacheDir() + "/cameraPhotos";
        createDirs(path);
        return path;
    }

    public static File createPhoto(Context context) {
        // Millisecond timestamps keep photo names apart. Two calls in the same millisecond get the
        // same file, which the exists check leaves in place.
        String fileName = getPhotoDir(context) + "/photo" + System.currentTimeMillis() + ".jpg";
        File result;
        File dirs = new File(getPhotoDir(context));
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        result = new File(fileName);
        if(!result.exists()) {
            try {
                result.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static String getUpdateApkFilePath(Context context){
        String path = context.getExternalCacheDir() + "/apks";
        createDirs(path);

        return  path + "/" + "TaxRefundLatest.apk";
    }

}
