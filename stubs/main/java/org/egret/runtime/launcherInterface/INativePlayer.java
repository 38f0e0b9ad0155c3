// Stand-in for the Egret Native runtime's player interface (the runtime is not available here).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
