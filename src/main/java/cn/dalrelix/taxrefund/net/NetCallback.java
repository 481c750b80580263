/*
 * Reports a request's outcome: a JSON string on success, an info string otherwise.
 */
package cn.dalrelix.taxrefund.net;

/**
 * 网络回调接口
 */
public interface NetCallback {
    void onSuccess(String json);

    void onFailed(String info);

}
