/*
 * Boots the Egret native game runtime into the main activity and restarts it after a game error.
 * init exits any earlier runtime and builds a new one, shared through Global. It then sets its
 * config, registers the "@onState" and "@onError" bridges and loads the game URL. Last, it makes
 * the runtime's root layout the activity content and shows loading through SDK. An error from the
 * game schedules init again after one second on sHandler, so the whole sequence runs again from
 * the teardown step.
 */
package com.lz;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.evdelix.union.dl_common.utils.LogUtil;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class EgretPlayer {

    public static final String TAG = "EgretPlayer";
    private static EgretNativeAndroid nativeAndroid;
    /**
     * Created when the class is first loaded, so its delayed restarts run on the looper of the
     * thread that first used EgretPlayer.
     */
    private static Handler sHandler = new Handler();

    public static void init() {
        // The earlier runtime is exited before it is replaced, so a restart from handleError does
        // not leave two games running.
        if(nativeAndroid != null) {
            nativeAndroid.exitGame();
            nativeAndroid = null;
        }

        MainActivity context = Global.main;
        // Also stored in Global so other classes reach this same runtime instance.
        nativeAndroid = Global.nativeAndroid = new EgretNativeAndroid(context);
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(context, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            // Returning here leaves the runtime created but unconfigured, with no game loaded and
            // no content view set.
            return;
        }

        /**
         * Config 配置属性列表
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        /**
         * cachePath 文件缓存路径
         * preloadPath zip 预处理路径
         */
         nativeAndroid.config.cachePath = context.getExternalFilesDir(null).getPath();
         // Both paths sit in the app-specific external files directory, and the preload path is
         // its games subfolder.
         nativeAndroid.config.preloadPath = context.getExternalFilesDir(null).getPath() + "/games/";

        API.init();
        // The bridges are registered before initGame loads the game, so state and error messages
        // sent during startup can be handled.
        initEvent();
        if (!initGame()) {
            // If initialize fails, the root layout is not installed and no loading screen is
            // shown.
            return;
        }

        Global.rootLayout = nativeAndroid.getRootFrameLayout();
        context.setContentView(Global.rootLayout);

        SDK.showLoading();
    }

    /**
     * Reads the URL from the string resource app_url and adds a v parameter set to the current
     * milliseconds, so each launch requests a distinct URL: "a/index.html" becomes
     * "a/index.html?v=123", while "a/index.html?x=1" becomes "a/index.html?x=1&v=123".
     */
    private static boolean initGame() {
        MainActivity context = Global.main;
        int urlId = context.getResources().getIdentifier("app_url", "string", context.getPackageName());
        String url = context.getString(urlId);
        if(url.indexOf("?") != -1) {
            return nativeAndroid.initialize(url + "&v=" + System.currentTimeMillis());
        }
        return nativeAndroid.initialize(url + "?v=" + System.currentTimeMillis());
    }

    private static void initEvent() {
        // Each bridge parses its message as JSON and reads one string field. A message that is not
        // JSON or lacks the field is only logged, and the raw message is logged in either case.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                try {
                    JSONObject jsonObj = new JSONObject(message);
                    String state = jsonObj.getString("state");

                    handleState(state);

                } catch (JSONException err) {
                    Log.e(TAG, " onState message failed to analyze");
                }

                Log.e(TAG, "Native get onState message: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                try {
                    JSONObject jsonObj = new JSONObject(message);
                    String error = jsonObj.getString("error");

                    handleError(error);

                } catch (JSONException err) {
                    Log.e(TAG, " onError message failed to analyze");
                }

                Log.e(TAG, "Native get onState message: " + message);
            }
        });
    }

    private static void handleState(String state) {
        // Only "running" is matched, and its branch does nothing, so every state is currently
        // ignored.
        switch(state) {
            case "running" : {
                // 当启动完成
                break;
            }
        }
    }

    private static void handleError(String error) {
        // 出现游戏错误时延迟重开游戏
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("handleError post delayed 1000");
                EgretPlayer.init();
            }
        }, 1000);

    }
}
