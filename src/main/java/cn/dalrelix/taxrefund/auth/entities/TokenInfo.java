/*
 * Gson target for member credentials: JSON member_id, member_token and upload_token map to the
 * renamed fields, and key is read from a JSON field of the same name.
 */
package cn.dalrelix.taxrefund.auth.entities;

import com.google.gson.annotations.SerializedName;

/**
 * 登录、注册返回的会员凭证；获取上传凭证时也用它装 key 和 upload_token
 */
public class TokenInfo {
    @SerializedName("member_id")
    private int memberId;
    @SerializedName("member_token")
    private String token;
    private String key;
    @SerializedName("upload_token")
    private String uploadToken;

    public int getMemberId() {
        return memberId;
    }

    public String getToken() {
        return token;
    }

    public String getKey() {
        return key;
    }

    public String getUploadToken() {
        return uploadToken;
    }
}
