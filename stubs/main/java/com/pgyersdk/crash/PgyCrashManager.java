// Stand-in for Pgyer's com.pgyersdk.crash.PgyCrashManager (crash reporting), written from its
// callers in this app. It reports nothing; it only keeps whether it was registered.
package com.pgyersdk.crash;

public class PgyCrashManager {

    private static boolean sRegistered;

    public static void register() {
        sRegistered = true;
    }

    public static boolean isRegistered() {
        return sRegistered;
    }
}
