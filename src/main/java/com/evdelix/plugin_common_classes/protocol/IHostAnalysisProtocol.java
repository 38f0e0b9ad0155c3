/*
 * Host-side analytics contract: the same methods and signatures as IHostAnalysisPartners, plus
 * login.
 */
package com.evdelix.plugin_common_classes.protocol;

import android.app.Activity;
import android.content.Context;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;

/**
 * Host-side analytics hooks: application start, account, payment, role and lifecycle events.
 */
public interface IHostAnalysisProtocol {

    void init(Context context);

    /**
     * The flags are varargs, so a caller may pass none and an implementation must handle an empty
     * array.
     */
    void active(Context context, boolean... bs);

    /**
     * Account data arrives as plain string varargs, with no fixed length or types.
     */
    void register(String... args);

    void login(String... args);

    void onPause(Activity ac);

    void onResume(Activity ac);

    void payComplete(PayInfo payInfo, UnionUserInfo userInfo);

    void createRole();

    void upgrade(int level);

    void onExit();

    /**
     * The arguments are shaped as in Activity.onRequestPermissionsResult, so they can be passed
     * straight through.
     */
    void onRequestPermissionsResult(Activity ac, int requestCode, String[] permissions, int[] grantResults);
}
