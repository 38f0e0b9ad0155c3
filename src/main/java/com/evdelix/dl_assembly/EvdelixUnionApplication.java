/*
 * Sets up logging, the union SDK and the channel implementation when the application context is
 * attached, then passes application lifecycle points on to the channel layer. The order matters:
 * the log switch is set first, both SDK managers are initialised, and the channel implementation
 * is loaded before event 3 is sent to it.
 */
package com.evdelix.dl_assembly;

import android.content.Context;

import com.evdelix.plugin_core.UnionApplication;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_common.common.UnionSDKManager;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.utils.LogUtil;

public class EvdelixUnionApplication extends UnionApplication {
    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached before `this` is passed as a Context to the calls
        // below.
        super.attachBaseContext(base);
        LogUtil.d("Application init, attachBaseContext");
        //初始化日志开关
        if(UnionSdkInfo.isDebugEnable(this)){
            LogUtil.enableLog();
        }else {
            LogUtil.disableLog();
        }
        //初始化联合sdk
        UnionSDKManager.init(this);
        //初始化sdk
        UnionSdkInfo.getInstance().initSdk(this);

        //加载渠道实现
        ChannelInterface.loadChannelImp();
        //application attachBaseContext
        ChannelInterface.onApplicationEvent(3,this, base);

    }



    @Override
    public void onCreate() {
        //application onCreate, before super
        ChannelInterface.onApplicationEvent(1,this);
        // Events 1 and 2 bracket the framework onCreate, so channel code can run on either side of
        // it.
        super.onCreate();
        //application onCreate, after super
        ChannelInterface.onApplicationEvent(2,this);
    }




}
