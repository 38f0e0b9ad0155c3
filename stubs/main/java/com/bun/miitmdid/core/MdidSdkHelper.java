// Stand-in for the MSA OAID SDK's com.bun.miitmdid.core.MdidSdkHelper (OAID lookup), written from
// its callers in this app. The OAID is the stand-in's own setting, setOaid(value); with none set it
// is a stable value derived from the device's ANDROID_ID. An empty setting means the device does
// not support OAID.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    private static String sOaid;

    /**
     * The OAID that the next lookups answer; null derives it from the device, "" is unsupported.
     */
    public static void setOaid(String oaid) {
        sOaid = oaid;
    }

    /**
     * Answers the listener at once and returns 0.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String oaid = sOaid != null ? sOaid : UUID.nameUUIDFromBytes(String.valueOf(
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).getBytes()).toString();
        final boolean supported = !TextUtils.isEmpty(oaid);
        listener.OnSupport(supported, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return supported;
            }

            @Override
            public String getOAID() {
                return supported ? oaid : "";
            }
        });
        // Returns 0 even when the OAID is unsupported, whereas the MSA SDK's InitSdk reports an
        // unsupported device through a nonzero return code.
        return 0;
    }
}
