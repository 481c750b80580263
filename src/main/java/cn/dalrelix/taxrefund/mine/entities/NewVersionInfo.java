/*
 * Holds the download link read from apk_url in a version-check reply.
 */
package cn.dalrelix.taxrefund.mine.entities;

import com.google.gson.annotations.SerializedName;

public class NewVersionInfo {
    @SerializedName("apk_url")
    private String apkUrl;

    public String getApkUrl() {
        return apkUrl;
    }
}
