/*
 * Partner analytics contract: the same methods as IHostAnalysisProtocol, except login.
 */
package com.evdelix.plugin_core.common.analysis;

import android.app.Activity;
import android.content.Context;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;

/**
 * One partner analytics SDK, chosen by ANALYSIS_SDK_TYPE and loaded by name in
 * HostAnalysisProxyImpl.productPartners.
 */
public interface IHostAnalysisPartners {

    void init(Context context);

    /**
     * The flags are varargs and may be empty.
     */
    void active(Context context, boolean... bs);

    void register(String... args);

    void onPause(Activity ac);

    void onResume(Activity ac);

    /**
     * Receives both the payment and the user it belongs to.
     */
    void payComplete(PayInfo payInfo, UnionUserInfo userInfo);

    void createRole();

    void upgrade(int level);

    void onExit();

    /**
     * The arguments are shaped as in Activity.onRequestPermissionsResult.
     */
    void onRequestPermissionsResult(Activity ac, int requestCode, String[] permissions, int[] grantResults);
}
