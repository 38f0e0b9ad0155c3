/*
 * Plain data holder for a login reply: authorization code, union and platform user ids, the list
 * of game users, a display name, an auto-login token and a new-user flag, each set and read
 * through its own accessor.
 */
package com.evdelix.core.server.login;

import com.evdelix.plugin_common_classes.GameUserBean;

import java.util.List;

public class LoginResponse {
    private String authorizeCode;//　授权码
    private String unionUserId;//　联运用户ID
    private String unionUserAccount;//　联运用户账号
    private String platUserId;//　平台用户ID
    /**
     * The setter stores the given list reference as is, so later changes to that list show through
     * the getter.
     */
    private List<GameUserBean> gameUserList;//　游戏用户列表
    private String userShowName;//　用户显示值
    private String autoLoginToken;//　自动登录用token
    /**
     * The accessors are named isNewUser and setNewUser, so getter-based mappings see this as a
     * property called newUser.
     */
    private boolean isNewUser;

    public boolean isNewUser() {
        return isNewUser;
    }

    /**
     * Assigns directly; the flag is false until set.
     */
    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }

    public String getUnionUserAccount() {
        return unionUserAccount;
    }

    public void setUnionUserAccount(String unionUserAccount) {
        this.unionUserAccount = unionUserAccount;
    }

    public String getPlatUserId() {
        return platUserId;
    }

    public void setPlatUserId(String platUserId) {
        this.platUserId = platUserId;
    }

    public List<GameUserBean> getGameUserList() {
        return gameUserList;
    }

    public void setGameUserList(List<GameUserBean> gameUserList) {
        this.gameUserList = gameUserList;
    }

    public String getUserShowName() {
        return userShowName;
    }

    public void setUserShowName(String userShowName) {
        this.userShowName = userShowName;
    }

    public String getAutoLoginToken() {
        return autoLoginToken;
    }

    public void setAutoLoginToken(String autoLoginToken) {
        this.autoLoginToken = autoLoginToken;
    }

    public String getUnionUserId() {
        return unionUserId;
    }

    public void setUnionUserId(String unionUserId) {
        this.unionUserId = unionUserId;
    }
}
