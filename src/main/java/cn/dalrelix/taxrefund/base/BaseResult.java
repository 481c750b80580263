/*
 * Common reply fields read by Gson; callers test isSuccess or isInvalidToken against the numeric
 * code.
 */
package cn.dalrelix.taxrefund.base;

import com.google.gson.annotations.SerializedName;

/**
 * 接口返回的公共部分：code、错误信息和调试信息；data 由各个子类按自己的类型声明
 */
public class BaseResult {
    /**
     * A reply without a code field parses to 0 and counts as success.
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * Code 2 marks an invalid token; any other nonzero code is a plain failure.
     */
    public static final int CODE_INVALID_TOKEN = 2;

    private int code;
    @SerializedName("error_msg")
    private String errorMsg;
    @SerializedName("debug_msg")
    private String debugMsg;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public boolean isInvalidToken() {
        return code == CODE_INVALID_TOKEN;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getDebugMsg() {
        return debugMsg;
    }
}
