/*
 * Sets up Pgyer crash reporting and shake-triggered feedback through a lazily created singleton.
 * register stores the context, registers the crash manager, then calls feebackByActivity with an
 * empty uid. That method registers feedback only while the shake preference is on. The
 * three-argument overload builds a feedback builder with app, package, version, channel and app id
 * details, picks a shake threshold from isOpen, registers it, and saves isOpen. feebackSwitch
 * reuses the stored context and uid, so register must run first.
 */
package com.evdelix.plugin_core.common.analysis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evdelix.plugin_core.common.SdkUtils;
import com.evdelix.plugin_core.utils.ChannelUtils;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.evdelix.plugin_core.utils.XmlUtils;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.feedback.PgyerFeedbackManager;

public class PgyFeebackManager {

    /**
     * Preference key for the shake switch; when it has never been stored, feebackByActivity treats
     * it as true.
     */
    public static final String SHAKE_SWITCH_KEY = "shake_switch";

    PgyerFeedbackManager.PgyerFeedbackBuilder builder;
    PgyerFeedbackManager manager;
    Context mContext;
    /**
     * Last uid passed to the three-argument feebackByActivity; feebackSwitch sends it again.
     */
    String uid = "";

    /**
     * Holder-class idiom: the instance is built when getInstance first touches this class, and the
     * JVM's class initialization makes that thread-safe.
     */
    private static class SingletonClassInstance {
        private static final PgyFeebackManager instance = new PgyFeebackManager();
    }
    private PgyFeebackManager(){
    }
    public static PgyFeebackManager getInstance() {
        return SingletonClassInstance.instance;
    }

    public void register(Context context){
        mContext = context;
        // 注册崩溃上报
        PgyCrashManager.register();
        // With an empty uid, no "用户uid" param is added to the feedback.
        feebackByActivity(context,"");
    }

    public void feebackByDialog(){
        // 默认方式注册反馈
        PgyerFeedbackManager.PgyerFeedbackBuilder builder = new PgyerFeedbackManager.PgyerFeedbackBuilder();
        PgyerFeedbackManager manager = builder.builder();
        manager.register();
    }

    public void feebackByActivity(Context context,String uid){

        // When the switch is off, nothing is registered here.
        boolean isOpen = PreferenceUtil.getBoolean(context,SHAKE_SWITCH_KEY,true);
        if (isOpen){
            feebackByActivity(context,isOpen,uid);
        }

    }
    public void feebackByActivity(Context context,boolean isOpen,String uid){

        this.uid = uid;// 保存uid

        // 获取当前SDK版本
        String now_sdk_version = XmlUtils.getXmlTagWithKey(context, "sdk_version");

        // 附带自定义信息的摇一摇反馈
        builder = new PgyerFeedbackManager.PgyerFeedbackBuilder()
                .setShakeInvoke(true)
                .setBarImmersive(true)
                .setDisplayType(PgyerFeedbackManager.TYPE.ACTIVITY_TYPE)
                .setMoreParam("sdk版本号", now_sdk_version)
                .setMoreParam("游戏名称", getAppName(context))
                .setMoreParam("游戏包名", getPackageName(context))
                .setMoreParam("游戏版本号", getVersionCode(context)+"")
                .setMoreParam("网盟标识", ChannelUtils.getChannal(context))
                .setMoreParam("映射app_id", SdkUtils.getAppId(context));
        // TextUtils.isEmpty covers both null and "", so neither adds a uid param.
        if (!TextUtils.isEmpty(uid)){
            builder.setMoreParam("用户uid", uid);
        }
        // Feedback is registered in both cases; only the threshold differs: 1000 when on, 95000
        // when off.
        if (isOpen){
            builder.setShakingThreshold(1000);
        } else {
            builder.setShakingThreshold(95000);
        }
        builder.builder().register();

        //将当前状态存储在本地
        PreferenceUtil.putBoolean(mContext,SHAKE_SWITCH_KEY,isOpen);

    }

    public void feebackSwitch(boolean isOpen){
        feebackByActivity(mContext,isOpen,uid);
    }

    /**
     * Resolves the label resource id to a string. If labelRes is 0, getString throws
     * Resources.NotFoundException, the exception is printed, and null is returned.
     */
    private synchronized String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    private synchronized int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails; the builder receives it as a string such as "0".
        int versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private synchronized String getPackageName(Context context) {
        String packageName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

}
