/*
 * Stand-in for the Flora image compression library (not served by any registry), with only the
 * members the app calls: decodes the image, scales it down so its longer side is at most
 * MAX_SIDE pixels, re-encodes it as JPEG into the given folder on a worker thread, and calls back
 * on the main thread with the new file's path (or the original path if it cannot be decoded).
 */
package com.ghnor.flora;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.ghnor.flora.callback.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Flora {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private final Context context;
    private File directory;
    private String source;

    private Flora(Context context) {
        this.context = context;
    }

    public static Flora with(Context context) {
        return new Flora(context);
    }

    public Flora diskDirectory(File directory) {
        this.directory = directory;
        return this;
    }

    public Flora load(String path) {
        this.source = path;
        return this;
    }

    public void compress(final Callback<String> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = compressFile();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(result);
                    }
                });
            }
        }).start();
    }

    private String compressFile() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(source, options);
        if (bitmap == null) {
            return source;
        }
        File dir = directory != null ? directory : context.getCacheDir();
        dir.mkdirs();
        File target = new File(dir, "flora_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            return source;
        } finally {
            bitmap.recycle();
        }
        return target.getAbsolutePath();
    }
}
