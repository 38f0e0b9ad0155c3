/*
 * Tests the PermissionTools singleton, with the test class itself acting as the
 * IPermissionCallback and seen recording each callback word. A read-phone request is answered
 * first with a wrong request code, then denied, then granted, and only the denial counts. A
 * storage request for a permission that is already granted calls success at once without a new
 * system request, which gives " denied granted".
 */
package com.evdelix.union.dl_base.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionToolsTest implements IPermissionCallback {
    /**
     * Words are appended in order, so the final string shows both how many callbacks fired and in
     * what sequence.
     */
    private String seen = "";

    public void onPermissionSuccess() {
        seen += " granted";
    }

    public void onPermissionFail() {
        seen += " denied";
    }

    @Test
    public void eachCallbackFiresOnceForItsOwnAnswerOrAtOnceWhenGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionTools.getInstance().requestReadPhonePermission(activity, this);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // A request code shifted by 7 doesn't match the pending request, so this grant is ignored.
        PermissionTools.getInstance().onRequestPermissionsResult(request.requestCode + 7, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        PermissionTools.getInstance().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A second answer for the same code after the denial adds nothing; each request fires its
        // callback only once.
        PermissionTools.getInstance().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionTools.getInstance().requestStoragePermission(activity, this);
        // The last requested permission is still the read-phone request, so no system request was
        // made for storage.
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(" denied granted", seen);
    }
}
