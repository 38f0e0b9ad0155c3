/*
 * Checks that the SDK_SWITCH value in an activity's sdk_config.json asset picks the flavour of the
 * user center and tourist tips layouts, observed through their background colours. Each flavour
 * activity gets an AssetManager over a temporary zip holding only that config. colorsOn opens the
 * user center on the activity and reads the title bar colour, then dismisses it so the tips dialog
 * appears and its confirm button colour can be read.
 */
package com.evdelix.plugin_core.configs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.evdelix.plugin_core.user_center.UserCenterDialogTest;
import com.lz.MainActivity;
import com.lz.testing.AppTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HostSdkSwitchManagerTest extends AppTestSupport {

    /** An activity whose assets hold a given sdk_config.json, as an app built for that flavour has. */
    public static class FlavourActivity extends Activity {
        AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // This falls back to the real assets until flavour() installs its own manager, so
            // setup() builds the activity normally.
            return assets != null ? assets : super.getAssets();
        }
    }

    private static int colorOf(View view) {
        // A background that is not a plain colour drawable throws ClassCastException here. A
        // layout changed to a shape or image fails in this line rather than in an assertion.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** The title bar's colour of the user center opened on activity, and the tips' button colour. */
    private static int[] colorsOn(Activity activity) {
        Dialog userCenter = UserCenterDialogTest.open(activity, null);
        int bar = colorOf((View) UserCenterDialogTest.view(userCenter, "tv_back").getParent());
        userCenter.dismiss(); // no play time stored: the tourist tips follow
        return new int[]{bar, colorOf(UserCenterDialogTest.view(ShadowDialog.getLatestDialog(), "evdelix_tv_prevent_sure"))};
    }

    @Test
    public void sdkSwitchPicksTheFlavoursLayouts() throws Exception {
        MainActivity activity = UserCenterDialogTest.startSignedIn();
        int[] evdelix = colorsOn(activity); // the app's sdk_config.json says "evdelix"
        assertEquals(0xFF3A7BF6, evdelix[0]);
        assertEquals(0xFF3A7BF6, evdelix[1]);

        int[] colors = colorsOn(flavour("{\"SDK_VERSION\": \"1.0\", \"SDK_SWITCH\": \"XiYou\"}"));
        assertEquals(0xFFE5484D, colors[0]);
        assertEquals(0xFFE5484D, colors[1]);
        // a config that is not valid JSON falls back to evdelix
        assertEquals(0xFF3A7BF6, colorsOn(flavour("{\"SDK_SWITCH\": "))[0]);
    }

    /** An activity whose assets hold sdkConfig as sdk_config.json. */
    private FlavourActivity flavour(String sdkConfig) throws Exception {
        File apk = folder.newFile();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        // An AssetManager serves an APK's assets/ folder, so this entry is read as
        // evdelix_chameleon/sdk_config.json.
        zip.putNextEntry(new ZipEntry("assets/evdelix_chameleon/sdk_config.json"));
        zip.write(sdkConfig.getBytes("UTF-8"));
        zip.close();
        FlavourActivity activity = Robolectric.buildActivity(FlavourActivity.class).setup().get();
        activity.assets = new AssetManager();
        // The manager is replaced after setup(), so only views inflated later, the dialogs opened
        // in colorsOn, see this config.
        activity.assets.addAssetPath(apk.getPath());
        return activity;
    }
}
