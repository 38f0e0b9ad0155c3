/*
 * Runs the user center dialog on a signed-in MainActivity and checks its page, layout, closing and
 * the play-time check that may follow a close. startSignedIn signs in through the game's login
 * interface and waits for the result sent to the game. It then returns that uid and session id
 * through onLoginRsp, so the SDK holds the user's info. open builds the dialog with the
 * inputDialog style and registers it with DialogManger before showing it. Whether a close led to
 * the tips is judged by counting TouristTipsDialog instances among Robolectric's shown dialogs.
 */
package com.evdelix.plugin_core.user_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evdelix.core.UnionSdkInner;
import com.evdelix.core.Url;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.lz.Global;
import com.lz.MainActivity;
import com.lz.testing.AppTestSupport;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/** The user center as the plugin opens it, for "alice" signed in to the plugin stand-in. */
public class UserCenterDialogTest extends AppTestSupport {
    /**
     * Stored play-time and anti-type values are keyed by this id followed by a suffix, as the
     * tests write them.
     */
    private static final String UID = "alice";
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = startSignedIn();
    }

    /** Starts the app and signs "alice" in through the game's login and onLoginRsp. */
    public static MainActivity startSignedIn() throws Exception {
        // The list is cleared so that index 0 below is this start's login result, not one left by
        // an earlier test.
        EgretNativeAndroid.sentToGame.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnionSdkInner.signInAs(UID);
        Global.nativeAndroid.getExternalInterface("login").callback(null);
        answerPermission(activity, true);
        answerPermission(activity, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EgretNativeAndroid.sentToGame.size() > 0;
            }
        });
        // The first message to the game is read as the login result once its prefix is removed.
        // Its uid and session_id become the loginInfo the game hands back.
        JSONObject login = new JSONObject(EgretNativeAndroid.sentToGame.get(0).substring("loginSuccess:".length()));
        Global.nativeAndroid.getExternalInterface("onLoginRsp").callback(new JSONObject().put("loginInfo",
                new JSONObject().put("uid", login.getString("uid")).put("token", login.getString("session_id"))).toString());
        return activity;
    }

    /** Opens the user center the way the plugin (and TouristTipsDialog) does. */
    public static UserCenterDialog open(Activity activity, String url) {
        UserCenterDialog dialog = new UserCenterDialog(activity,
                activity.getResources().getIdentifier("inputDialog", "style", activity.getPackageName()), url);
        // Registration makes DialogManger.getUserCenterDialog return this dialog; the tips test
        // reads the page the tips open the same way.
        DialogManger.setUserCenterDialog(dialog);
        dialog.setUnionUserInfo(EvdelixSdkApi.mUnionUserInfo);
        dialog.show();
        return dialog;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Dialog dialog, String id) {
        // The id is looked up by name in the dialog's own package, so this works for any activity.
        // An unknown name resolves to id 0, which finds no view.
        return (T) dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    private static int tipsShown() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog instanceof TouristTipsDialog ? 1 : 0;
        }
        return count;
    }

    private boolean closeShowsTips(String url, boolean realName) {
        // Counting before and after, rather than looking at the latest dialog, works because tips
        // from earlier closes stay in the shown list.
        int before = tipsShown();
        UserCenterDialog dialog = open(activity, url);
        // The flag is set after show and before dismiss, the point where the play-time check runs.
        dialog.setRealName(realName);
        dialog.dismiss();
        return tipsShown() > before;
    }

    @Test
    public void showsThePageFullScreenAndGoesBackInItsHistory() {
        UserCenterDialog dialog = open(activity, null);
        UserCenterWebView web = view(dialog, "uc_webview");
        ShadowWebView page = shadowOf(web);
        assertEquals(Url.USER_CENTER_URL, page.getLastLoadedUrl());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().height);
        // the page reports its progress, then opens another page
        page.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, view(dialog, "tv_loading").getVisibility());
        assertEquals(View.GONE, view(dialog, "wb_progressbar").getVisibility());
        View back = view(dialog, "tv_back");
        assertEquals(View.GONE, back.getVisibility());
        page.pushEntryToHistory(Url.USER_CENTER_URL);
        page.pushEntryToHistory(Url.USER_CENTER_URL + "/orders");
        // Finishing a page with two history entries shows the back button, and clicking it goes
        // back one entry instead of closing.
        page.getWebViewClient().onPageFinished(web, Url.USER_CENTER_URL + "/orders");
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(Url.USER_CENTER_URL, web.getUrl());
        assertTrue(dialog.isShowing());
        dialog.onBackPressed(); // no history left: the back key closes it
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "land")
    public void expandButtonTogglesFullScreenAndBack() {
        UserCenterDialog dialog = open(activity, null);
        View panel = view(dialog, "ll_uc_view_root");
        TextView expand = view(dialog, "evdelix_uc_expansion");
        // The panel's starting width is saved so the test can check that collapsing restores it
        // exactly.
        int width = panel.getLayoutParams().width;
        expand.performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, panel.getLayoutParams().width);
        assertEquals("退出全屏", expand.getText().toString());
        // Expanding also turns the activity to portrait, and collapsing returns it to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        expand.performClick();
        assertEquals(width, panel.getLayoutParams().width);
        assertEquals("全屏", expand.getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // closed while expanded: landscape comes back, and the next show's first tap expands
        expand.performClick();
        dialog.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        dialog.show();
        expand = view(dialog, "evdelix_uc_expansion");
        expand.performClick();
        assertEquals("退出全屏", expand.getText().toString());
    }

    @Test
    public void clickOutsideClosesItAndAsksForTheFloatWindow() {
        UserCenterDialog dialog = open(activity, null);
        view(dialog, "ll_evdelix_usercenter_root").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(UnionSdkInner.calls().contains("showFloatWindow"));
    }

    @Test
    public void stoppingRunsThePlayTimeCheckFromTheStoredValues() {
        // nothing stored (the plugin stand-in writes no play time): no time left, not verified
        assertTrue(closeShowsTips(null, false));
        // no time left, verified: logged out
        assertFalse(closeShowsTips(null, true));
        assertTrue(UnionSdkInner.calls().contains("logout"));
        // time left, not verified, on the anti-addiction page: tips unless the one-shot pay flag is set
        PreferenceUtil.putInt(activity, UID + "user_canplay_time", 30);
        assertTrue(closeShowsTips(Url.ADDICTION_URL, false));
        PreferenceUtil.putBoolean(activity, "is_pay_show_addiction", true);
        assertFalse(closeShowsTips(Url.ADDICTION_URL, false));
        // Repeating the same close now shows the tips, so the check cleared the pay flag when it
        // used it.
        assertTrue(closeShowsTips(Url.ADDICTION_URL, false));
    }

    @Test
    public void playTimeCheckLeavesTheOtherCasesAlone() {
        PreferenceUtil.putInt(activity, UID + "user_canplay_time", 30);
        // With time left and no verification, no tips appear off the anti-addiction page. A
        // verified user sees none on that page either.
        assertFalse(closeShowsTips(null, false));
        assertFalse(closeShowsTips(Url.ADDICTION_URL, true));
        PreferenceUtil.putInt(activity, UID + "user_canplay_time", 0);
        // A non-zero anti type stops both the tips and the logout, even with no time left.
        PreferenceUtil.putInt(activity, UID + "user_anti_type", 1);
        assertFalse(closeShowsTips(null, false));
        assertFalse(closeShowsTips(null, true));
        assertFalse(UnionSdkInner.calls().contains("logout"));
        // without the user's info the check does nothing
        PreferenceUtil.putInt(activity, UID + "user_anti_type", 0);
        // Built with style 0 and never given setUnionUserInfo, this dialog closes without running
        // the check, so the count stays 0 for the whole test.
        new UserCenterDialog(activity, 0, null).show();
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(0, tipsShown());
    }

    @Test
    public void touristTipsOpenTheAntiAddictionPageOrCloseAndLogOut() {
        open(activity, null).dismiss();
        TouristTipsDialog tips = (TouristTipsDialog) ShadowDialog.getLatestDialog();
        // Confirming closes the tips and opens the anti-addiction page in a new user center. That
        // dialog becomes DialogManger's current one and carries the same user.
        view(tips, "evdelix_tv_prevent_sure").performClick();
        assertFalse(tips.isShowing());
        UserCenterDialog addiction = DialogManger.getUserCenterDialog();
        assertSame(ShadowDialog.getLatestDialog(), addiction);
        UserCenterWebView web = view(addiction, "uc_webview");
        assertEquals(Url.ADDICTION_URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(UID, web.getUserInfo().getUnion_user_id());
        addiction.dismiss();
        // Closing that page runs the check again, so a second tips dialog appears. With no time
        // left its close button shows the text checked below and logs out.
        tips = (TouristTipsDialog) ShadowDialog.getLatestDialog();
        TextView close = view(tips, "evdelix_tv_close_prevent");
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        assertFalse(tips.isShowing());
        assertTrue(UnionSdkInner.calls().contains("logout"));
    }

    @Test
    public void touristTipsWithPlayTimeLeftOnlyClose() {
        PreferenceUtil.putInt(activity, UID + "user_canplay_time", 30);
        open(activity, Url.ADDICTION_URL).dismiss();
        TouristTipsDialog tips = (TouristTipsDialog) ShadowDialog.getLatestDialog();
        TextView close = view(tips, "evdelix_tv_close_prevent");
        // With time left the button carries a different text, and pressing it only dismisses the
        // tips.
        assertFalse("关闭".equals(close.getText().toString()));
        close.performClick();
        assertFalse(tips.isShowing());
        assertFalse(UnionSdkInner.calls().contains("logout"));
    }

    /**
     * This is a minimal request; only its url and main-frame flag matter to the error and link
     * handling tested here.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void failedPageShowsTheErrorText() {
        UserCenterDialog dialog = open(activity, null);
        final UserCenterWebView web = view(dialog, "uc_webview");
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host lookup"; }
        };
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An error for a sub-resource such as an image leaves the page shown. A main-frame error,
        // sent next, swaps the page for the error text.
        client.onReceivedError(web, request(Url.USER_CENTER_URL + "/logo.png", false), error);
        assertEquals(View.GONE, view(dialog, "tv_load_error").getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        client.onReceivedError(web, request(Url.USER_CENTER_URL, true), error);
        assertEquals(View.VISIBLE, view(dialog, "tv_load_error").getVisibility());
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void phoneLinkWithNoDialerLeavesThePageOpen() {
        // With activity checks on, no activity resolves the dial intent. The link is still
        // reported as handled and the dialog stays open.
        shadowOf(activity.getApplication()).checkActivities(true);
        UserCenterDialog dialog = open(activity, null);
        UserCenterWebView web = view(dialog, "uc_webview");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("tel:10086", true)));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pageCallsReachThePluginsUserCenter() throws Exception {
        UserCenterDialog dialog = open(activity, null);
        Object js = shadowOf((UserCenterWebView) view(dialog, "uc_webview")).getJavascriptInterface("UnionSDK");
        int methods = 0;
        for (Method method : js.getClass().getMethods()) {
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            methods++;
            // Every annotated method is called with 7 for int parameters and a0, a1 and so on for
            // the rest.
            Object[] args = new Object[method.getParameterTypes().length];
            for (int i = 0; i < args.length; i++) {
                args[i] = method.getParameterTypes()[i] == int.class ? (Object) 7 : "a" + i;
            }
            Object result = method.invoke(js, args);
            // The expected record is userCenter plus the method name, followed by the first
            // argument when there is one, such as userCenter name a0.
            String call = "userCenter " + method.getName() + (args.length > 0 ? " " + args[0] : "");
            assertTrue(call, UnionSdkInner.calls().contains(call));
            if (method.getName().equals("getDebugInfo")) {
                assertTrue(String.valueOf(result).startsWith("account="));
            }
        }
        // Expecting exactly ten annotated methods fixes the bridge's size, so adding or removing
        // one fails here until the count is updated.
        assertEquals(10, methods);
    }
}
