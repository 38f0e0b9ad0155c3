/*
 * Serializable holder for a union user's identifiers, access token, app id, channel and real-name
 * type, filled and read only through plain setters and getters.
 */
package com.evdelix.core.common.bean;

import java.io.Serializable;

public class UnionUserInfo implements Serializable {

    private String union_user_id;//　联运用户ID
    private String union_user_account;//　联运用户账号
    private String access_token;//　联运用户令牌
    private String union_app_id;//　联运方APPID
    private String union_channel;//　联运方渠道
    /**
     * Not included in toString, unlike the other fields.
     */
    private String platform_user_id;//　plat_userid
    /**
     * Primitive int, so it reads 0 until a value is set.
     */
    private int union_realName_type;//　实名认证类型

    public String getUnion_user_id() {
        return union_user_id;
    }

    public void setUnion_user_id(String union_user_id) {
        this.union_user_id = union_user_id;
    }

    public String getUnion_user_account() {
        return union_user_account;
    }

    public void setUnion_user_account(String union_user_account) {
        this.union_user_account = union_user_account;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getUnion_app_id() {
        return union_app_id;
    }

    public void setUnion_app_id(String union_app_id) {
        this.union_app_id = union_app_id;
    }

    public String getUnion_channel() {
        return union_channel;
    }

    public void setUnion_channel(String union_channel) {
        this.union_channel = union_channel;
    }

    /**
     * Lists each field except platform_user_id; the real-name type is printed under the key
     * union_realnametype.
     */
    @Override
    public String toString() {
        return "UnionUserInfo{" +
                "union_user_id='" + union_user_id + '\'' +
                ", union_user_account='" + union_user_account + '\'' +
                ", access_token='" + access_token + '\'' +
                ", union_app_id='" + union_app_id + '\'' +
                ", union_channel='" + union_channel + '\'' +
                ", union_realnametype='" + union_realName_type + '\'' +
                '}';
    }

    /**
     * The accessor names use lower-case "realname" while the field is union_realName_type, so
     * tools that derive properties from getters see union_realname_type.
     */
    public int getUnion_realname_type() {
        return union_realName_type;
    }

    public void setUnion_realname_type(int union_realname_type) {
        this.union_realName_type = union_realname_type;
    }

    public String getPlatform_user_id() {
        return platform_user_id;
    }

    public void setPlatform_user_id(String platform_user_id) {
        this.platform_user_id = platform_user_id;
    }
}
