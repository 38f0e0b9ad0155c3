/*
 * Forwards host-app SDK calls into plugin code loaded from a separate APK. init starts the plugin
 * load through PluginManager, and setDexClassLoader stores the resulting class loader. Each
 * forwarding method then finds com.evdelix.core.UnionSdkInner through that loader by reflection
 * and invokes its static method of the same name. initSdk and setLogoutCallBack are queued on
 * pluginInitCallback so they act only after the load reports back. Shared static state holds the
 * loader, the last logged-in user, the oaid, the activity from onCreate and the real-name
 * callback.
 */
package com.evdelix.plugin_core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.core.interfaces.ExitCallBack;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_common_classes.protocol.ISdkProtocol;
import com.evdelix.plugin_core.callback.PluginInitCallback;
import com.evdelix.plugin_core.callback.RealNameCallback;
import com.evdelix.plugin_core.common.analysis.HostAnalysisProxyImpl;
import com.evdelix.plugin_core.common.analysis.PgyFeebackManager;
import com.evdelix.plugin_core.filedownloader.download.DownLoadApi;
import com.evdelix.plugin_core.proxy.ProxyImpl;
import com.evdelix.plugin_core.test.HostAnalysisManager;
import com.evdelix.plugin_core.test.PluginManager;
import com.evdelix.plugin_core.user_center.DialogManger;
import com.evdelix.plugin_core.user_center.UserCenterChromeClient;
import com.evdelix.plugin_core.utils.ChannelUtils;
import com.evdelix.plugin_core.utils.ConfigUtils;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.evdelix.plugin_core.utils.WXLoginUtil;
import com.evdelix.plugin_core.utils.XmlUtils;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 通过反射调用插件中 com.evdelix.core.UnionSdkInner 的接口
 */
public class EvdelixSdkApi {

    /**
     * Null until setDexClassLoader runs. The lifecycle forwards and openMiniGame check it and do
     * nothing while it is null. login, pay and logout do not check it; with a null loader
     * Class.forName throws ClassNotFoundException, which reaches their onFailure path.
     */
    private static DexClassLoader mDexClassLoader;
    private static RealNameCallback mRealNameCallback;
    /**
     * Set by onLoginRsp to the last user the plugin reported.
     */
    public static UnionUserInfo mUnionUserInfo;
    /**
     * Stays "0" until the OAID listener reports a supported identifier; whatever value it then
     * holds is also saved under the "oaid" preference.
     */
    public static String oaid = "0";
    /**
     * Set from onCreate; onActivityResult uses it to reach UserCenterChromeClient.
     */
    private static Context mContext;
    /**
     * initSdk and setLogoutCallBack add their callbacks here so that their work waits for the
     * plugin-load outcome.
     */
    public static PluginInitCallback pluginInitCallback = new PluginInitCallback();
    /**
     * 加载插件apk
     * @param context
     * @return PluginManager.loadPluginApk 的结果
     */
    public static boolean init(final Context context) {
        // Logging and the analytics event come before loading, and the debug mode is set before
        // the load so that the load's own logs follow that setting.
        LogUtil.d("plugin init start time:"+System.currentTimeMillis());
        HostAnalysisManager.onEvent(context, "dl_sdk_start_load_plugin");
        setDebugMode(context);
        // 加载插件
        return PluginManager.loadPluginApk(context);
    }

    private static void setDebugMode(Context context) {
        // Debug logging is on if either the manifest meta-data EVDELIX_DEBUG or the stored
        // preference show_debug_log is true.
        setDebugMode(XmlUtils.getBooleanMetaData(context, "EVDELIX_DEBUG") || PreferenceUtil.getBoolean(context, "show_debug_log",false));
    }

    private static void setDebugMode(boolean isDebugEnable) {
        if (isDebugEnable) {
            LogUtil.d("UnionSDK had open debug model");
            LogUtil.enableLog();
        } else {
            // Logged before disableLog, so this message still appears when logging had been on.
            LogUtil.d("UnionSDK had close debug model");
            LogUtil.disableLog();
        }
    }


    /**
     * Must run before any forwarding call, otherwise those calls either skip the plugin or fail to
     * find UnionSdkInner.
     */
    public static void setDexClassLoader(DexClassLoader classLoader) {
        mDexClassLoader = classLoader;
    }

    public static void setPackageName(String packageName) {
        try {
            // Passing true runs the class's static initializers on the first lookup.
            Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
            Method method = unionSdkClass.getMethod("setPackageName", String.class);
            method.invoke(null, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the plugin an ISdkProtocol implementation; initSdk registers ProxyImpl here before
     * calling the plugin's init.
     */
    public static void registerSdkProtocol(ISdkProtocol iSdkProtocol){
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
            Method method = unionSdkClass.getMethod("registerSdkProtocol", ISdkProtocol.class);
            method.invoke(null, iSdkProtocol);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * callBack is installed only when the load succeeds; on a load failure nothing is passed to
     * the plugin and callBack is never called.
     */
    public static void setLogoutCallBack(final UnionCallBack callBack) {
        // 保证logoutCallBack是在插件加载完成，初始化完毕后才设置的
        pluginInitCallback.addUnionCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                try {
                    Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                    Method method = unionSdkClass.getMethod("setLogoutCallBack", UnionCallBack.class);
                    method.invoke(null, callBack);
                    LogUtil.e("====>set logoutCallback");
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("====>" + e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * The same queueing applies here. A load failure, or a failure to set up the plugin, goes to
     * callBack.onFailure.
     */
    public static void initSdk(final Context context, final UnionCallBack callBack) {
        // 保证initSdk是在插件加载完成后才进行初始化
        pluginInitCallback.addUnionCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Posting to the main looper makes the plugin's setup run on the main thread,
                // whichever thread reports load success.
                final Handler handler =  new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String unionChannel = ChannelUtils.getChannal(context);
                            // Order matters: the protocol proxy and the config JSON are both
                            // handed over before the plugin's init, so init can use them.
                            registerSdkProtocol(new ProxyImpl());

                            Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                            Method setSdkConfig = unionSdkClass.getMethod("setSdkConfig", JSONObject.class);
                            setSdkConfig.invoke(null, ConfigUtils.getConfigJson(context));

                            Method initMethod = unionSdkClass.getMethod("init", Context.class, String.class, UnionCallBack.class);
                            initMethod.invoke(null, context, unionChannel, callBack);
                            LogUtil.e("====>initSdk");
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("====>" + e.getMessage());
                            // Covers a missing class or method and exceptions thrown inside the
                            // plugin. The latter arrive wrapped in InvocationTargetException,
                            // whose message may be null.
                            callBack.onFailure(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                callBack.onFailure(error);
            }
        });
    }

    /**
     * The activity is stored even when no loader is set yet, so getContext still works.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        try {
            mContext =activity;
            if(mDexClassLoader!=null) {
                Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = unionSdkClass.getMethod("onCreate", Activity.class, Bundle.class);
                method.invoke(null, activity, savedInstanceState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Failures to find or invoke the plugin method go to unionCallBack.onFailure; success is
     * reported by the plugin itself.
     */
    public static void login(Context activity,UnionCallBack unionCallBack){
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner",true,mDexClassLoader);
            Method method = unionSdkClass.getMethod("login", Context.class, UnionCallBack.class);
            method.invoke(null, activity,unionCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            unionCallBack.onFailure(e.getMessage());
        }
    }
    /**
     * Errors are only printed; the caller gets no signal.
     */
    public static void showFloatWindow(){
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner",true,mDexClassLoader);
            Method method = unionSdkClass.getMethod("showFloatWindow");
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void logout(Context activity,UnionCallBack unionCallBack){
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner",true,mDexClassLoader);
            Method method = unionSdkClass.getMethod("logout", Context.class, UnionCallBack.class);
            method.invoke(null, activity,unionCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            unionCallBack.onFailure(e.getMessage());
        }
    }

    /**
     * The plugin receives payInfo unchanged; a reflection failure is reported through
     * unionCallBack.onFailure.
     */
    public static void pay(Context activity, PayInfo payInfo,UnionCallBack unionCallBack){
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner",true,mDexClassLoader);
            Method method = unionSdkClass.getMethod("pay", Context.class, PayInfo.class,UnionCallBack.class);
            method.invoke(null, activity,payInfo,unionCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            unionCallBack.onFailure(e.getMessage());
        }
    }

    /**
     * 在application中调用
     * @param context
     */
    public static void onApplicationCreate(Context context) {
        // Sets up the downloader, then the OAID lookup, then the analytics proxy; none of these
        // needs the plugin loader.
        LogUtil.e("onApplicationCreate");
        //初始化下载
        DownLoadApi.getInstance().init(context);

        initOaid(context);
        //初始化第三方
        HostAnalysisProxyImpl.newInstance().init(context);

    }

    private static void initOaid(final Context context) {
        // Runs only when SDK_INT is above O (API 26). On API 26 the lookup is skipped and oaid
        // stays "0".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            try {
                JLibrary.InitEntry(context);
                MdidSdkHelper.InitSdk(context, true,
                        new IIdentifierListener() {
                            @Override
                            public void OnSupport(boolean b, IdSupplier idSupplier) {
                                // When the identifier is unsupported or null, oaid keeps its
                                // previous value, which is still logged and saved.
                                if (idSupplier != null && idSupplier.isSupported()) {
                                    LogUtil.d("oaid isSupported = " + idSupplier.isSupported());
                                    oaid = idSupplier.getOAID();
                                }
                                LogUtil.d("oaid = " + oaid);
                                PreferenceUtil.putString(context,"oaid", oaid);
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 登陆成功之后，sdk回调这里，并返回用户信息
     * @param context
     * @param unionUserInfo
     */
    public static void onLoginRsp(Context context, UnionUserInfo unionUserInfo) {
        // Stored before the try block, so the field is set even if forwarding fails.
        mUnionUserInfo = unionUserInfo;
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner",true,mDexClassLoader);
            Method method = unionSdkClass.getMethod("onLoginRsp", Context.class, UnionUserInfo.class);
            method.invoke(null, context,unionUserInfo);
            // Runs only if the plugin call returned normally; a null unionUserInfo throws here and
            // is caught.
            PgyFeebackManager.getInstance().feebackByActivity(context, unionUserInfo.getUnion_user_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadUserData(Activity context, JSONObject params) {
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner",true,mDexClassLoader);
            Method method = unionSdkClass.getMethod("uploadUserData",Activity.class, JSONObject.class);
            method.invoke(null, context,params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(int requestCode,int resultCode,Intent data) {
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner",true,mDexClassLoader);
            Method method = unionSdkClass.getMethod("onActivityResult",int.class, int.class,Intent.class);
            method.invoke(null, requestCode, resultCode, data);
            // The user-center web client gets the result only when the plugin call succeeds.
            UserCenterChromeClient.getInstance(mContext).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the user-center dialog receives the result even if the plugin call
        // failed.
        if (DialogManger.getUserCenterDialog() != null) {
            DialogManger.getUserCenterDialog().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On a reflection failure exitCallBack is never called.
     */
    public static void exit(Context context, ExitCallBack exitCallBack){
        try {
            Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner",true,mDexClassLoader);
            Method method = unionSdkClass.getMethod("exit",Context.class, ExitCallBack.class);
            method.invoke(null, context,exitCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The WeChat login helper resumes only when a loader is set and the plugin's onResume returned
     * normally.
     */
    public static void onResume(Activity activity) {
        try {
            if(mDexClassLoader!=null) {
                Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = unionSdkClass.getMethod("onResume", Activity.class);
                method.invoke(null, activity);
                // 用于接收微信登陆回调的回调
                WXLoginUtil.getInstance().onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStart(Activity activity) {
        try {
            if(mDexClassLoader!=null) {
                Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = unionSdkClass.getMethod("onStart", Activity.class);
                method.invoke(null, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void onStop(Activity activity) {
        try {
            if (mDexClassLoader != null) {
                Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = unionSdkClass.getMethod("onStop", Activity.class);
                method.invoke(null, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause(Activity activity) {
        try {
            if (mDexClassLoader != null) {
                Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = unionSdkClass.getMethod("onPause", Activity.class);
                method.invoke(null, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void onDestroy(Activity activity) {
        try {
            if (mDexClassLoader != null) {
                // The downloader is shut down before the plugin's onDestroy, and only when a
                // loader is set.
                DownLoadApi.getInstance().onDestroy();
                Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = unionSdkClass.getMethod("onDestroy", Activity.class);
                method.invoke(null, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void onRestart(Activity activity) {
        try {
            if (mDexClassLoader != null) {
                Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = unionSdkClass.getMethod("onRestart", Activity.class);
                method.invoke(null, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            if (mDexClassLoader != null) {
                Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = unionSdkClass.getMethod("onRequestPermissionsResult", Activity.class, int.class, String[].class, int[].class);
                method.invoke(null, activity, requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs regardless of the loader or plugin failures, so the analytics proxy always sees
        // permission results.
        HostAnalysisProxyImpl.newInstance().onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }

    public static void setmRealNameCallback(RealNameCallback realNameCallback) {
        mRealNameCallback = realNameCallback;
    }

    public static RealNameCallback getRealNameCallback() {
        return mRealNameCallback;
    }

    public static Context getContext() {
        return mContext;
    }

    private static DexClassLoader getDexClassLoader() {
        return mDexClassLoader;
    }

    /**
     * When no loader is set the call does nothing and unionCallBack is never invoked.
     */
    public static void openMiniGame(Activity activity,UnionCallBack<Integer> unionCallBack) {
        try {
            if (mDexClassLoader != null) {
                Class<?> unionSdkClass = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = unionSdkClass.getMethod("openMiniGame", Activity.class,UnionCallBack.class);
                method.invoke(null, activity,unionCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
