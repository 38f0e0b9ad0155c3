// Stand-in for the Egret Native runtime (org.egret.egretnativeandroid), which is not available here.
// It renders nothing and runs no game: it keeps its config and start URL, gives a real FrameLayout
// as root, keeps the external interfaces the app registers (so a run can play the game's part by
// calling them) and records every message the app sends to the game.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String cachePath;
        public String preloadPath;
    }

    /** Messages sent to the game, as "name:value", across all players. */
    public static final List<String> sentToGame = new ArrayList<>();

    public Config config = new Config();
    private final FrameLayout rootLayout;
    private final Map<String, INativePlayer.INativeInterface> externalInterfaces = new HashMap<>();
    private String url;
    private boolean running;

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
    }

    public boolean checkGlEsVersion() {
        // Always true here; the Egret runtime checks the device's OpenGL ES support.
        return true;
    }

    public boolean initialize(String url) {
        this.url = url;
        running = true;
        return true;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRunning() {
        return running;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        externalInterfaces.put(name, callback);
    }

    public INativePlayer.INativeInterface getExternalInterface(String name) {
        return externalInterfaces.get(name);
    }

    public void callExternalInterface(String name, String value) {
        sentToGame.add(name + ":" + value);
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void exitGame() {
        running = false;
    }
}
