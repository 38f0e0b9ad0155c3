/*
 * Checks that TimeUtil.nowYYDDMM formats Robolectric's current time as yyyy-MM-dd HH:mm:ss in the
 * fixed GMT+08:00 zone, whatever the machine's own zone.
 */
package com.evdelix.union.dl_common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {
    @Test
    public void nowIsTheTimeInUtcPlus8() {
        // Locale.US keeps the digits and separators ASCII under any default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // Robolectric's clock, which Time.setToNow reads
        assertEquals(format.format(new Date(ShadowSystem.currentTimeMillis())), TimeUtil.nowYYDDMM());
    }
}
