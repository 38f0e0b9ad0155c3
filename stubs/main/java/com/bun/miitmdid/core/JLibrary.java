// Stand-in for the MSA OAID SDK's com.bun.miitmdid.core.JLibrary (the SDK's native entry), written
// from its callers in this app. The stand-in has no native part, so there is nothing to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
