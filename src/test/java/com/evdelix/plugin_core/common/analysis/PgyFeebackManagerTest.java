/*
 * Checks that the Pgyer crash and feedback managers are registered when the Application starts,
 * and that the stored shake switch sets the feedback shake threshold. Turning the switch off
 * stores false and re-registers feedback with a much higher threshold; turning it on restores the
 * low one. A login response re-registers feedback with the user's uid in its extra params, but
 * only while the switch is on.
 */
package com.evdelix.plugin_core.common.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.lz.testing.UnionTestSupport;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.feedback.PgyerFeedbackManager;

import org.junit.Test;

public class PgyFeebackManagerTest extends UnionTestSupport {

    @Test
    public void registeredAtStartAndTheSwitchTurnsTheShakeThreshold() {
        // only this test's Application create can have stored the switch in its fresh preferences
        assertTrue(PreferenceUtil.getBoolean(app, PgyFeebackManager.SHAKE_SWITCH_KEY, false));
        assertTrue(PgyCrashManager.isRegistered());
        PgyerFeedbackManager feedback = PgyerFeedbackManager.getRegistered();
        // The extra params start with the app id entry read from the configuration, and they have
        // no uid entry until a login arrives.
        assertEquals(1000, feedback.getShakingThreshold());
        assertEquals("2001", feedback.getMoreParams().get("映射app_id"));
        assertFalse(feedback.getMoreParams().containsKey("用户uid"));

        PgyFeebackManager.getInstance().feebackSwitch(false);
        assertEquals(95000, PgyerFeedbackManager.getRegistered().getShakingThreshold());
        assertFalse(PreferenceUtil.getBoolean(app, PgyFeebackManager.SHAKE_SWITCH_KEY, true));
        PgyFeebackManager.getInstance().feebackSwitch(true);
        assertEquals(1000, PgyerFeedbackManager.getRegistered().getShakingThreshold());
    }

    @Test
    public void loginSetsFeedbackUpAgainWithTheUidUnlessTheSwitchIsOff() throws Exception {
        start(true);
        deliver("onLoginRsp", "{\"loginInfo\":{\"token\":\"t1\",\"uid\":\"u-1\"}}");
        PgyerFeedbackManager feedback = PgyerFeedbackManager.getRegistered();
        assertEquals("u-1", feedback.getMoreParams().get("用户uid"));
        assertEquals(1000, feedback.getShakingThreshold());

        PgyFeebackManager.getInstance().feebackSwitch(false);
        PgyerFeedbackManager off = PgyerFeedbackManager.getRegistered();
        assertEquals("u-1", off.getMoreParams().get("用户uid"));
        deliver("onLoginRsp", "{\"loginInfo\":{\"token\":\"t2\",\"uid\":\"u-2\"}}");
        // Because assertSame passes, the switch-off path skipped re-registration: the instance
        // from before the second login, still carrying u-1, stays registered.
        assertSame(off, PgyerFeedbackManager.getRegistered());
    }
}
