/*
 * Drives one interactive run of the app inside Robolectric. run starts StubServers, points
 * SwitchDomainManager at its base URL, registers DownLoadService for bindService and launches
 * MainActivity, then reads commands from stdin until end of input or "quit". Each line goes to
 * command, which either plays a user or system action (clicks, back, notification taps, permission
 * answers, sign-ins) or passes its argument to the game interface named by the first word. After
 * startup and after every command, settle advances the main looper in 10 ms steps and report
 * prints what changed. The seen and answered fields remember what was already printed or answered,
 * so each event is reported once.
 */
package com.lz.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdelix.core.UnionSdkInner;
import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.user_center.DialogManger;
import com.evdelix.plugin_core.user_center.UserCenterDialog;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.utils.QQLoginUtil;
import com.evdelix.plugin_core.utils.WXLoginUtil;
import com.evdelix.download.DownLoadService;
import com.evdelix.stub.server.StubServers;
import com.evdelix.union.dl_common.common.SwitchDomainManager;
import com.lz.Global;
import com.lz.MainActivity;
import com.lz.SDK;
import com.lz.testing.AppTestSupport;
import com.lz.sdk.EvdelixSDKAdapter1;
import com.tencent.tauth.Tencent;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One run of the app for the start command: starts the servers' stand-in, points the app at it,
 * starts MainActivity and then plays the game's, the system's and the user's part from stdin.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {
    /**
     * Replaced by the restart command; report, find and every later command read the current
     * instance.
     */
    private MainActivity activity;
    private StubServers servers;
    /**
     * Index into EgretNativeAndroid.sentToGame up to which entries are already printed; report
     * prints from here to the end.
     */
    private int sentSeen;
    /**
     * Number of shown toasts already reported; report prints one line for each toast beyond this
     * count.
     */
    private int toastsSeen;
    /**
     * A dialog is printed the first time report finds it in ShadowDialog.getShownDialogs, and
     * never again.
     */
    private final Set<Dialog> dialogsSeen = new HashSet<>();
    /**
     * Compared by reference, so a new request object is printed even if it asks for the same
     * permissions as the last one.
     */
    private ShadowActivity.PermissionsRequest permissionSeen;
    /**
     * The request last answered by grant or deny, so the same request is not answered twice.
     */
    private ShadowActivity.PermissionsRequest permissionAnswered;
    /**
     * Null until the first report, so the loading view's first state is always printed once.
     */
    private Boolean loadingShown;
    /**
     * Set the first time hasInit is seen true and never cleared, so that line prints once per
     * session.
     */
    private boolean initReported;
    /**
     * The Global.nativeAndroid instance last reported; a different instance prints "game started"
     * with its URL.
     */
    private EgretNativeAndroid player;
    /**
     * Last PayInfo printed, compared by reference.
     */
    private PayInfo paySeen;
    /**
     * Title of the last printed notification; a notification is printed only when its title
     * differs from this.
     */
    private String notificationTitle;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // StubServers is given the app and plugin subfolders of target/stub-servers under the
        // working directory.
        File folder = new File(System.getProperty("user.dir"), "target/stub-servers");
        servers = new StubServers(new File(folder, "app"), new File(folder, "plugin"));
        servers.start();
        // Done before MainActivity is built, so requests made while it starts up already use this
        // base.
        SwitchDomainManager.getInstance().setBase(app, servers.baseUrl());
        // the app's download service, reached through bindService
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownLoadService.class),
                Robolectric.buildService(DownLoadService.class).create().get().onBind(null));
        System.out.println("servers' stand-in at " + servers.baseUrl() + " (packages from " + folder + ")");
        // setup takes the activity through creation to resumed and visible; the settle that
        // follows lets startup work run and be printed before the first command is read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        // Blank lines are skipped without a settle; "quit" or end of input ends the loop.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            // Any Throwable is printed and the loop goes on, so one bad line, e.g. "wait abc"
            // throwing NumberFormatException, does not end the session.
            try {
                System.out.println("> " + line + ": " + command(line));
            } catch (Throwable t) {
                System.out.println("> " + line + ": failed: " + t);
            }
            // Gives the app a second after each command, printing its effects before the next line
            // is read.
            settle(1000);
        }
        servers.stop();
    }

    /**
     * Splits at the first run of whitespace: "click Sign in" gives name "click" and arg "Sign in",
     * while "back" gives a null arg. Returns the text printed after the command.
     */
    private String command(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String name = parts[0];
        String arg = parts.length > 1 ? parts[1] : null;
        switch (name) {
            case "grant":
            case "deny":
                return answerPermission(name.equals("grant"));
            case "back":
                // Back goes to the topmost showing dialog first, and to the activity only when no
                // dialog shows.
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                return "pressed";
            case "click":
                // Searches the top dialog's window if one shows, else the activity's; arg may be
                // an id name or a TextView's exact text.
                View view = find(root(), arg);
                if (view == null) {
                    return "no view " + arg;
                }
                view.performClick();
                return "clicked";
            case "tap":
                List<Notification> notifications = shadowOf(notificationManager()).getAllNotifications();
                if (notifications.isEmpty()) {
                    return "no notification";
                }
                // Only the most recently posted notification is tapped.
                PendingIntent tapped = notifications.get(notifications.size() - 1).contentIntent;
                // A service intent is replayed by building a new DownLoadService with the saved
                // intent and calling onStartCommand with flags 0 and startId 1; any other
                // PendingIntent is sent.
                if (shadowOf(tapped).isServiceIntent()) {
                    Robolectric.buildService(DownLoadService.class, shadowOf(tapped).getSavedIntent()).create().startCommand(0, 1);
                } else {
                    tapped.send();
                }
                return "tapped";
            case "slow":
                // arg is the delay in milliseconds between 8 KB chunks; a missing or non-numeric
                // arg throws, and run prints it as failed.
                servers.setDownloadDelay(Integer.parseInt(arg));
                return "downloads send 8 KB every " + arg + " ms";
            case "signin":
                // Sets the plugin account that later sign-ins will use.
                UnionSdkInner.signInAs(arg);
                return "plugin account " + arg;
            case "usercenter":
                // opens the user center the way the plugin does, on its activity, for the signed-in user
                UserCenterDialog userCenter = new UserCenterDialog(activity,
                        activity.getResources().getIdentifier("inputDialog", "style", activity.getPackageName()), arg);
                DialogManger.setUserCenterDialog(userCenter);
                userCenter.setUnionUserInfo(EvdelixSdkApi.mUnionUserInfo);
                userCenter.show();
                // Looks up uc_webview in whatever dialog is now on top and reports the last URL it
                // loaded.
                return "page " + shadowOf((WebView) find(root(), "uc_webview")).getLastLoadedUrl();
            case "wxlogin":
                // the plugin's WeChat sign-in call (WeChat is not installed here)
                WXLoginUtil.getInstance().call(activity, printing("WeChat"));
                return "WeChat login asked";
            case "qqlogin":
                // the plugin's QQ sign-in call, as the QQ stand-in's account (none: the user cancels)
                Tencent.signInAs(arg);
                new QQLoginUtil(activity, printing("QQ")).call();
                return "QQ login asked";
            case "records":
                StringBuilder records = new StringBuilder();
                for (StubServers.Record record : servers.requests()) {
                    records.append("\n  ").append(record);
                }
                // Prints the count first, then each record StubServers holds on its own indented
                // line.
                return servers.requests().size() + " requests" + records;
            case "recall":
                // Tells StubServers to treat plugin version arg as recalled.
                servers.markRecalled(arg);
                return "plugin version " + arg + " recalled";
            case "restart":
                // The old activity is finished first; report and later commands then work on the
                // new instance.
                activity.finish();
                activity = Robolectric.buildActivity(MainActivity.class).setup().get();
                return "game started again";
            case "wait":
                // Adds arg milliseconds of settling on top of the second that run always adds
                // after a command.
                settle(Long.parseLong(arg));
                return "waited";
            case "screenshot":
                View root = root();
                // Each side is at least 1 pixel because createBitmap rejects a zero size, which a
                // view that is not yet laid out has.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // arg is the output file path; PNG is lossless, so the quality value 100 has no
                // effect.
                FileOutputStream out = new FileOutputStream(arg);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                return "saved " + arg;
            default:
                // Any other word is taken as an interface name the game registered on
                // Global.nativeAndroid, and its callback gets arg, which is null when the line has
                // one word.
                INativePlayer.INativeInterface target = Global.nativeAndroid.getExternalInterface(name);
                if (target == null) {
                    return "unknown command or interface";
                }
                target.callback(arg);
                return "delivered";
        }
    }

    /**
     * Returns a callback that prints the login outcome with name as prefix whenever it is called,
     * even after the command has returned.
     */
    private UnionCallBack<String> printing(final String name) {
        return new UnionCallBack<String>() {
            public void onSuccess(String result) {
                System.out.println(name + " login answered: " + result);
            }

            public void onFailure(String error) {
                System.out.println(name + " login failed: " + error);
            }
        };
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Answers the activity's latest permission request through AppTestSupport. A second "grant"
     * for the same request object answers "no pending permission request".
     */
    private String answerPermission(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == permissionAnswered) {
            return "no pending permission request";
        }
        permissionAnswered = request;
        AppTestSupport.answerPermission(activity, grant);
        return (grant ? "granted " : "denied ") + Arrays.toString(request.requestedPermissions);
    }

    private Dialog topDialog() {
        // Walks the shown dialogs from newest to oldest and returns the first one still showing;
        // isShowing skips the ones dismissed since.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private View root() {
        Dialog dialog = topDialog();
        // Views are searched in the top showing dialog's window, or in the activity's when no
        // dialog shows.
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** Finds a view by its id name (the app's or android's) or by its text. */
    private View find(View root, String key) {
        // The app's id names win over android's; getIdentifier gives 0 when no id has that name.
        int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(key, "id", "android");
        }
        // An id that exists but has no view under root also falls back to the text search.
        View view = id != 0 ? root.findViewById(id) : null;
        return view != null ? view : findText(root, key);
    }

    /**
     * Depth-first, children in index order; returns the first TextView, buttons included, whose
     * whole text equals text.
     */
    private View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the main looper and the app's worker threads run for a while, printing what happens. */
    private void settle(long millis) throws InterruptedException {
        // Each step advances the main looper's clock by 10 ms and runs what is due, then sleeps 10
        // ms of real time so worker threads progress, so settle(1000) takes about a second and
        // calls report about 100 times.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            report();
        }
    }

    /**
     * Compares current state with the seen fields and prints only what is new; called every 10 ms
     * by settle.
     */
    private void report() {
        List<String> sent = EgretNativeAndroid.sentToGame;
        while (sentSeen < sent.size()) {
            System.out.println("to game: " + sent.get(sentSeen++));
        }
        List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        while (toastsSeen < toasts.size()) {
            toastsSeen++;
            // Prints the text of the latest toast each time the count grows.
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialogsSeen.add(dialog)) {
                System.out.println("dialog shown: " + describe(dialog));
            }
        }
        // Only titles are compared, so a progress notification whose percentage text changes under
        // a fixed title prints once, and the paused title prints again.
        for (Notification notification : shadowOf(notificationManager()).getAllNotifications()) {
            // String.valueOf turns a missing title into "null".
            String title = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            if (!title.equals(notificationTitle)) {
                notificationTitle = title;
                System.out.println("notification: " + title + " " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        // Drains the queue of started-activity intents; permission-request intents are left out
        // because the permission line below reports them.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                System.out.println("activity started: " + started + " " + started.getData());
            }
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != permissionSeen) {
            permissionSeen = request;
            System.out.println("permission requested: " + Arrays.toString(request.requestedPermissions));
        }
        // Compared by reference, so a new nativeAndroid instance, e.g. after restart, is printed
        // again.
        if (player != Global.nativeAndroid) {
            player = Global.nativeAndroid;
            System.out.println("game started: " + player.getUrl());
        }
        PayInfo pay = UnionSdkInner.getLastPayInfo();
        if (pay != null && pay != paySeen) {
            paySeen = pay;
            System.out.println("plugin pay asked: order " + pay.getOut_trade_no() + ", " + pay.getTotal_charge()
                    + ", notify " + pay.getAsync_callback_url());
        }
        // Printed once, the first time the adapter's hasInit is seen true.
        if (!initReported && ((EvdelixSDKAdapter1) SDK.adapter).hasInit) {
            initReported = true;
            System.out.println("SDK init answered the game's adapter with 0");
        }
        // The loading view counts as shown while Global.rootLayout exists and has any child.
        boolean loading = Global.rootLayout != null && Global.rootLayout.getChildCount() > 0;
        if (loadingShown == null || loading != loadingShown) {
            loadingShown = loading;
            System.out.println("loading view " + (loading ? "shown" : "hidden"));
        }
    }

    /**
     * Builds the dialog's class simple name, then an AlertDialog's message in quotes, then each
     * visible non-empty text of its window in brackets.
     */
    private String describe(Dialog dialog) {
        StringBuilder text = new StringBuilder(dialog.getClass().getSimpleName());
        if (dialog instanceof AlertDialog) {
            text.append(" \"").append(shadowOf((AlertDialog) dialog).getMessage()).append("\"");
        }
        collectTexts(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Depth-first in child order; only each TextView's own visibility is checked, not its
     * parents'.
     */
    private void collectTexts(View view, StringBuilder text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
