/*
 * Stores string values as files in an ACache folder under the app's cache directory, one file per
 * key, each named after the key's hashCode. get creates the folder and returns a new instance on
 * every call. put overwrites any earlier value, and getAsString reads the whole file back.
 */
package cn.dalrelix.taxrefund.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * 简单的键值缓存：每个键一个文件，放在应用缓存目录的 ACache 文件夹下
 */
public class ACache {
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // The result is ignored; mkdirs returns false when the folder already exists.
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, String value) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(fileOf(key)), "UTF-8")) {
            writer.write(value);
        } catch (IOException e) {
            // Write failures are only printed, so the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * 没有存过的键返回 null
     */
    public String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            char[] buf = new char[1024];
            int len;
            while ((len = reader.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }
        } catch (IOException e) {
            // A read failure looks the same to the caller as a missing key.
            return null;
        }
        return sb.toString();
    }

    private File fileOf(String key) {
        // The key "a" has hashCode 97, so its value lives in a file named 97.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }
}
