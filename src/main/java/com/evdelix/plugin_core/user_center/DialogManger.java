/*
 * Static holder for one UserCenterDialog. It is null until set, and each later set replaces it.
 */
package com.evdelix.plugin_core.user_center;

/**
 * 保存当前的用户中心弹窗，以便把 onActivityResult 交给它
 */
public class DialogManger {

    private static UserCenterDialog mUserCenterDialog;

    public static void setUserCenterDialog(UserCenterDialog userCenterDialog) {
        mUserCenterDialog = userCenterDialog;
    }

    public static UserCenterDialog getUserCenterDialog() {
        return mUserCenterDialog;
    }
}
