/*
 * Member profile parsed by Gson, with head_img mapped to headImage; setMobile is the only setter,
 * so the stored phone that App.hasBoundPhone checks can be updated in place.
 */
package cn.dalrelix.taxrefund.auth.entities;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    private String mobile;
    private String nickname;
    private String email;
    @SerializedName("head_img")
    private String headImage;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickname;
    }

    public String getEmail() {
        return email;
    }

    public String getHeadImage() {
        return headImage;
    }
}
