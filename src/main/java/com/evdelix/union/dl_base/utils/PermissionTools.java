/*
 * Singleton that asks for read-phone or storage permission and routes the answer back. The host
 * must forward its Activity.onRequestPermissionsResult here. Parked callbacks are found by request
 * code, removed, and then told of success or failure.
 */
package com.evdelix.union.dl_base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for one permission at a time. Each callback fires once: at once when the permission is
 * already granted, else when onRequestPermissionsResult brings the answer to its request code.
 */
public class PermissionTools {
    /**
     * Each permission has its own code, so a pending phone request and a pending storage request
     * can wait at the same time.
     */
    private static final int REQUEST_CODE_READ_PHONE = 0x3101;
    private static final int REQUEST_CODE_STORAGE = 0x3102;

    private static PermissionTools sInstance = new PermissionTools();

    /**
     * Holds at most one callback per request code, and only until its answer arrives.
     */
    private final Map<Integer, IPermissionCallback> mPendingCallbacks = new HashMap<>();

    public static PermissionTools getInstance() {
        return sInstance;
    }

    public void requestReadPhonePermission(Activity activity, IPermissionCallback callback) {
        requestPermission(activity, Manifest.permission.READ_PHONE_STATE, REQUEST_CODE_READ_PHONE, callback);
    }

    public void requestStoragePermission(Activity activity, IPermissionCallback callback) {
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_STORAGE, callback);
    }

    private void requestPermission(Activity activity, String permission, int requestCode,
                                   IPermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            // No system dialog and no map entry when the permission is already granted.
            callback.onPermissionSuccess();
            return;
        }
        // A second request of the same kind before the answer replaces the first callback, which
        // then gets no answer.
        mPendingCallbacks.put(requestCode, callback);
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * An empty answer (the request was cancelled) counts as a denial. Codes of other requests are
     * ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The entry is removed here, so a repeated result for the same code is ignored the second
        // time.
        IPermissionCallback callback = mPendingCallbacks.remove(requestCode);
        if (callback == null) {
            return;
        }
        // Only the first grant result is read, which matches the single permission each request
        // asks for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionSuccess();
        } else {
            callback.onPermissionFail();
        }
    }
}
