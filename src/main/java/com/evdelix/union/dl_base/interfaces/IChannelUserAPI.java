/*
 * Account part of a channel, which ChannelAPI holds as mUserAPI. It covers configuration and init,
 * the login variants, logout, account switching and the user center. It also has per-activity
 * lifecycle hooks for the host to forward, and data uploads. Results that arrive later come back
 * through IDispatcherCb. getUserInfo returns the user as a DLUserInfo, and onLoginRsp takes the
 * game's login reply as a string.
 */
package com.evdelix.union.dl_base.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;

import org.json.JSONObject;

public interface IChannelUserAPI {
    void initCfg();

    void init(Activity activity, boolean isDebug, IDispatcherCb cb);

    DLUserInfo getUserInfo();

    String getUid();

    String getToken();

    boolean isLogined();

    String getZeusUserId();

    boolean onLoginRsp(String rsp);

    /**
     * Each login variant takes an IAccountActionListener to hear of a later logout.
     */
    void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener);

    void login(Activity activity, String loginPlatform, IDispatcherCb cb, IAccountActionListener accountActionListener);

    void loginGuest(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener);

    /**
     * registGuest and switchAccount return a boolean besides reporting through the callback.
     */
    boolean registGuest(Activity activity, String tips, IDispatcherCb cb);

    void logout(Activity activity, IDispatcherCb cb);

    boolean isSupportSwitchAccount();

    boolean switchAccount(Activity activity, IDispatcherCb cb);

    /**
     * Returns a String, not a boolean.
     */
    String hasUserCenter();

    void openUserCenter(Activity activity, IDispatcherCb cb);

    void exit(Activity activity, IDispatcherCb cb);

    void onApplicationEvent(int event, Object... arguments);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    /**
     * Only onResume and onWindowFocusChanged among the lifecycle hooks take a callback.
     */
    void onResume(Activity activity, IDispatcherCb cb);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onWindowFocusChanged(Activity activity, boolean hasFocus, IDispatcherCb cb);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onBackPressed(Activity activity);

    void uploadUserData(Activity activity, JSONObject data);

    void openMiniGame(IDispatcherCb cb);

    String getGameChannelId();
}
