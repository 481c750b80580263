/*
 * Wraps one shared OkHttpClient for the app's HTTP calls. get adds RequestParam entries as encoded
 * query parameters and post sends a JSON string. Both go through execute, which queues the call
 * and posts the outcome to the main thread: onSuccess for 2xx replies, onFailed otherwise.
 * downloadFile skips that step and hands the raw OkHttp callback to the caller.
 */
package cn.dalrelix.taxrefund.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求工具：get 把参数放进查询串，post 发送 JSON；NetCallback 都在主线程回调
 */
public class NetConnUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper so that NetCallback methods run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void get(Context context, String url, RequestParam param, NetCallback callback) {
        // url must parse as an absolute http or https URL. Entries are added in the map's order
        // and percent-encoded, so params a=1 then b=2 give ?a=1&b=2.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        execute(new Request.Builder().url(builder.build()).build(), callback);
    }

    public static void post(Context context, String url, String json, NetCallback callback) {
        execute(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build(), callback);
    }

    public static void downloadFile(String url, Callback callback) {
        // This callback runs on an OkHttp worker thread, not on the main thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    private static void execute(Request request, final NetCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Status and body are read here on the worker thread because string() does
                // blocking I/O; only the results cross to the main thread.
                final boolean ok = response.isSuccessful();
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess(body);
                        } else {
                            // A non-2xx reply reaches onFailed with the body text, while a
                            // transport error passes the exception's toString.
                            callback.onFailed(body);
                        }
                    }
                });
            }
        });
    }
}
