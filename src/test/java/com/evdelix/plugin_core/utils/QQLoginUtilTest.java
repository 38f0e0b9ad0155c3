/*
 * Drives QQLoginUtil with an activity built by Robolectric, while Tencent.signInAs sets which
 * openid the sign-in yields, or null for a cancelled one. Every callback answer, success or
 * failure, is appended to openIds. Comparing the whole list after each step therefore shows
 * exactly how many deliveries happened.
 */
package com.evdelix.plugin_core.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evdelix.core.interfaces.UnionCallBack;
import com.lz.testing.AppTestSupport;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QQLoginUtilTest extends AppTestSupport {
    private final List<String> openIds = new ArrayList<>();

    /**
     * Each call builds a fresh activity and a fresh QQLoginUtil, and all of them share the same
     * openIds list.
     */
    private QQLoginUtil qqLogin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new QQLoginUtil(activity, new UnionCallBack<String>() {
            public void onSuccess(String openId) {
                openIds.add(openId);
            }

            public void onFailure(String error) {
                openIds.add("failure " + error);
            }
        });
    }

    @Test
    public void callSignsInThroughQqAndHandsTheOpenidToTheCallback() {
        Tencent.signInAs("openid-1");
        qqLogin().call();
        // Idling runs the tasks posted to the main looper, so the delivery happens before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("openid-1"), openIds);
    }

    @Test
    public void activityResultDeliversTheLoginAndCancelShowsTheToast() {
        QQLoginUtil qq = qqLogin();
        Tencent.signInAs("openid-2");
        qq.call();
        // Feeding the activity result by hand delivers the login at once. Idling afterwards with
        // the list unchanged shows that the same login is not delivered a second time.
        qq.onActivityResult(11101, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList("openid-2"), openIds);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("openid-2"), openIds);

        // With null, call ends in the cancel toast and adds no entry to the list, neither a
        // success nor a failure.
        Tencent.signInAs(null);
        qq.call();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("取消QQ授权登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("openid-2"), openIds);
    }
}
