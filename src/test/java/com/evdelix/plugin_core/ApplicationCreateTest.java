/*
 * Checks the work of the application create event (ChannelInterface event 2): the download module
 * gets the application context, the device OAID is stored in the plugin preferences, and the
 * ANALYSIS_SDK_TYPE meta-data value "uc" turns on the matching analysis path.
 */
package com.evdelix.plugin_core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.evdelix.plugin_core.common.analysis.HostAnalysisProxyImpl;
import com.evdelix.plugin_core.filedownloader.download.DownLoadApi;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.lz.testing.AppTestSupport;

import org.junit.Test;

public class ApplicationCreateTest extends AppTestSupport {

    @Test
    public void applicationCreateSetsUpDownloadsOaidAndAnalysisType() {
        // the Application's own create (ChannelInterface event 2) gave downloads this application
        assertSame(app, DownLoadApi.getInstance().getContext());

        MdidSdkHelper.setOaid("oaid-1");
        // The meta-data is changed in place, so the event below reads the new value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ANALYSIS_SDK_TYPE", "uc");
        ChannelInterface.onApplicationEvent(2, app);
        assertEquals("oaid-1", PreferenceUtil.getString(app, "oaid"));
        assertTrue(HostAnalysisProxyImpl.newInstance().useUcSdk());

        // a device without OAID support keeps the OAID it had, and stores it again
        MdidSdkHelper.setOaid("");
        PreferenceUtil.putString(app, "oaid", "");
        ChannelInterface.onApplicationEvent(2, app);
        // Set only after the event, so it does not affect the check that follows.
        MdidSdkHelper.setOaid(null);
        assertEquals("oaid-1", PreferenceUtil.getString(app, "oaid"));
    }
}
