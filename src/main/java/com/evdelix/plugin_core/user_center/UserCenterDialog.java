/*
 * Shows a full-screen user-center web page inside a dialog, with back, expand and close controls,
 * and runs an anti-addiction check when the dialog stops. Callers set the user info and real-name
 * flag, then call show(), which inflates the host's layout, finds views by resource name, loads
 * the page and wires listeners; views exist only after show(). The expand button switches the page
 * container between its layout size and match-parent, and may force portrait; onStop undoes that
 * before the anti-addiction check, which reads per-user play time from preferences and may open a
 * tip dialog or log out.
 */
package com.evdelix.plugin_core.user_center;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdelix.core.Url;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.common.analysis.UmengProxyImpl;
import com.evdelix.plugin_core.configs.HostSdkSwitchManager;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog样式 用户中心
 */
public class UserCenterDialog extends AlertDialog implements View.OnClickListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener {

    private View root_view; //根布局
    private LinearLayout ll_evdelix_usercenter_root; //关闭空间的根布局
    private final Activity context;
    private String url =null;
    private TextView tv_back; // 返回
    private TextView tv_expand;// 全屏
    private ImageView iv_title; //标题

    private ProgressBar webview_pb; //进度条
    private TextView tv_loading; // 加载中
    private TextView tv_load_error; //加载失败

    private UserCenterWebView uc_webview; // uc的web容器

    /**
     * Preference key shared by all users, unlike the two keys below, which are suffixes appended
     * to the union user id.
     */
    private String IS_PAY_SHOW_ADDICTION = "is_pay_show_addiction";
    private final String USER_CANPLAY_TIME = "user_canplay_time";
    private final String USER_ANTI_TYPE = "user_anti_type";
    private final String NEED_USERCENTER_FIRST_GUIDANCE_KEY = "usercenter_first_guidance";
    private final String VIEW_SDK_MENU = "view_sdk_menu";

    private String accessToken;
    private String appId;
    private String userAccount;
    private String userId;

    private UnionUserInfo unionUserInfo;
    /**
     * Root size measured 300 ms after initView; both stay -1 until then.
     */
    private int rootWidth = -1;
    private int rootHeight = -1;


    private boolean isExpand = false;
    /**
     * Orientation captured in initView, before any expand, so recoverScreen still knows the
     * activity started in landscape after fullScreen forced portrait.
     */
    private int orientation;
    /**
     * Layout params of the page container, cached on the first expand together with the default
     * width and height that recoverScreen restores.
     */
    private LinearLayout.LayoutParams params;
    private int defaultWidth;
    private int defaultHeight;
    private LinearLayout ll_uc_view_root;
    private boolean isRealName;

    public UserCenterDialog(Activity context) {
        super(context);
        this.context = context;
    }

    /**
     * An empty or null url is not stored, so initView falls back to the default user-center
     * address.
     */
    public UserCenterDialog(Activity context, int themeResId, String url) {
        super(context, themeResId);
        this.context = context;
        if(!TextUtils.isEmpty(url)){
            this.url = url;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this dialog's window on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Dialog windows wrap their content by default; this makes the window fill the screen on
        // each start.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LogUtil.d("dialog的生命周期：onStart");

    }


    /**
     * Reads the cached union user JSON and copies four string fields; malformed JSON only prints a
     * stack trace and leaves earlier values in place.
     */
    private void initUnionUserInfo() {
        String unionUserInfoJson = UserCenterCallback.getUnionUserInfo();
        if (!TextUtils.isEmpty(unionUserInfoJson)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(unionUserInfoJson);
                accessToken = jsonObject.optString("accessToken");
                appId = jsonObject.optString("appId");
                userAccount = jsonObject.optString("userAccount");
                userId = jsonObject.optString("userId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Views are looked up by name in the host package's resources, because the layout id comes
        // from the host SDK switch at run time.
        ll_evdelix_usercenter_root = root_view.findViewById(context.getResources().getIdentifier("ll_evdelix_usercenter_root", "id", context.getPackageName()));
        uc_webview = root_view.findViewById(context.getResources().getIdentifier("uc_webview", "id", context.getPackageName()));
        // Uses the info passed to setUnionUserInfo before show(); set it first or the web view
        // gets null.
        uc_webview.setUserInfo(unionUserInfo);

        if (TextUtils.isEmpty(this.url)){
            url = Url.USER_CENTER_URL;
        }
        uc_webview.loadUrl(url);
        webview_pb = root_view.findViewById(context.getResources().getIdentifier("wb_progressbar", "id", context.getPackageName()));
        tv_loading = root_view.findViewById(context.getResources().getIdentifier("tv_loading", "id", context.getPackageName()));
        tv_load_error = root_view.findViewById(context.getResources().getIdentifier("tv_load_error", "id", context.getPackageName()));
        iv_title = root_view.findViewById(context.getResources().getIdentifier("iv_title", "id", context.getPackageName()));
        tv_back = root_view.findViewById(context.getResources().getIdentifier("tv_back", "id", context.getPackageName()));
        tv_expand = root_view.findViewById(context.getResources().getIdentifier("evdelix_uc_expansion", "id", context.getPackageName()));
        ll_uc_view_root = root_view.findViewById(context.getResources().getIdentifier("ll_uc_view_root", "id", context.getPackageName()));
        // Measured after a delay because the layout has not been laid out yet right after
        // setContentView, so sizes read at once would be zero.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootHeight = ll_evdelix_usercenter_root.getHeight();
                rootWidth = ll_evdelix_usercenter_root.getWidth();
            }
        },300);
        orientation = context.getResources().getConfiguration().orientation;
    }

    /**
     * 初始化监听
     */
    private void initListener() {

        uc_webview.setProgressCallback(new IWebViewProgressCallback() {
            @Override
            public void onProgressFinish() {
                LogUtil.d("UserCenterDialog onProgressFinish 加载完成");
                if (webview_pb.getVisibility() == View.VISIBLE) {
                    tv_loading.setVisibility(View.GONE);
                    webview_pb.setVisibility(View.GONE);
                    webview_pb.setProgress(100);
                }

                // The back button appears only when the page has history and the view is not
                // expanded; expanded mode keeps it hidden.
                if (uc_webview != null && uc_webview.canGoBack()) {
                    if (!isExpand){
                        tv_back.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_back.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageFinished(String url) {
                // Resets the label on every finished page, then applies the same back-button rule
                // as onProgressFinish.
                tv_back.setText("返回");
                LogUtil.d("UserCenterDialog onPageFinished 加载完成");

                if (uc_webview != null && uc_webview.canGoBack()) {
                    if (!isExpand){
                        tv_back.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void showWithFullscreenButton(boolean visible) {

            }

        });

        // The web view shows load errors in this text view.
        uc_webview.setTextView(tv_load_error);
        tv_back.setOnClickListener(this);
        ll_evdelix_usercenter_root.setOnClickListener(this);
        tv_expand.setOnClickListener(this);
        SoftKeyBoardListener.setListener(context,this);

    }


    /**
     * Views are matched by id, so each listener view must have a distinct id in the inflated
     * layout.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == tv_back.getId()) {
            if (uc_webview != null && uc_webview.canGoBack()) {
                uc_webview.goBack();
            }
        } else if (v.getId() == tv_expand.getId()){
            setDialogWindowAttr(this,context);

        } else if (v.getId() == ll_evdelix_usercenter_root.getId()){
            dismiss();
            EvdelixSdkApi.showFloatWindow();
        }
    }

    /**
     * Back first walks the page history; only with no history left does it close the dialog and
     * restore the floating window.
     */
    @Override
    public void onBackPressed() {
        LogUtil.d("返回");
        if (uc_webview != null && uc_webview.canGoBack()) {
            uc_webview.goBack();
        } else {
            dismiss();
            EvdelixSdkApi.showFloatWindow();
        }

    }

    /**
     * Called from onStop. The pay flag is read once and cleared at once, so it takes effect for
     * one check only. Example: play time 0 with anti type 0 shows the tourist tip if the user is
     * not real-name verified, or logs out if verified; play time 30 with anti type 0 shows the tip
     * only if the flag was false, the user is unverified and the url contains the addiction page
     * address.
     */
    public void checkCanPlayTime() {
        if (unionUserInfo == null){
            LogUtil.d("userinfo is null return");
            return;
        }
        int canPlayTime = PreferenceUtil.getInt(context, unionUserInfo.getUnion_user_id() + USER_CANPLAY_TIME);
        int anti_type = PreferenceUtil.getInt(context, unionUserInfo.getUnion_user_id() + USER_ANTI_TYPE);

        boolean is_pay_show_addiction = PreferenceUtil.getBoolean(context, IS_PAY_SHOW_ADDICTION, false);
        PreferenceUtil.putBoolean(context,IS_PAY_SHOW_ADDICTION,false);
        LogUtil.d("防沉迷canPlayTime = " + canPlayTime +" is_pay_show_addiction="+is_pay_show_addiction);
        // Any anti type other than 0 takes no action when play time is 0.
        if (canPlayTime == 0){
            // 无游玩时间时：未实名则弹出防沉迷提示，已实名则登出
            if (anti_type == 0){
                if (!isRealName() ){  // 是否实名制
                    showTouristTipsDialog(canPlayTime);
                } else {
                    logout();
                }
            }
        } else {  // 非0时，可弹出提示

            if (!is_pay_show_addiction && anti_type == 0 && !isRealName() && url != null && url.contains(Url.ADDICTION_URL)){
                showTouristTipsDialog(canPlayTime);
            }
        }
    }

    /**
     * Callbacks are empty; the result of the logout is not acted on here.
     */
    private void logout() {
        EvdelixSdkApi.logout(context, new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    private void showTouristTipsDialog(int canPlayTime) {
        TouristTipsDialog dialog = new TouristTipsDialog(context);
        dialog.setCanPlayTime(canPlayTime);
        dialog.show();
    }

    @Override
    public void keyBoardShow(int height) {

    }

    @Override
    public void keyBoardHide(int height) {

    }

    /**
     * Content is built here rather than in onCreate, so each show() inflates a new layout and
     * re-runs setup.
     */
    @Override
    public void show() {
        super.show();
        // AlertDialog can set FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard from the web
        // page's input fields; clearing it and using adjust-pan lets the keyboard show over the
        // page.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        root_view = inflater.inflate(HostSdkSwitchManager.getSdkSwitchInstance(context).getUserCenterId(context) , null);
        setContentView(root_view);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Any dismissal marks the first-visit guidance as done.
                PreferenceUtil.putBoolean(context,NEED_USERCENTER_FIRST_GUIDANCE_KEY,false);
            }
        });
        // Order matters: initListener uses views found in initView, and both must run after
        // setContentView.
        initView();
        initListener();
        initUnionUserInfo();
        UmengProxyImpl.newInstance().onEvent(context,VIEW_SDK_MENU,null);
    }


    /**
     * Forwards activity results, such as file-chooser results, to the web view; does nothing
     * before the first show().
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (uc_webview != null) {
            uc_webview.onActivityResult(requestCode, resultCode, data);
        }
    }



    public void setUnionUserInfo(UnionUserInfo unionUserInfo) {
        this.unionUserInfo = unionUserInfo;
    }

    /**
     * 设置webview窗口属性
     *
     * @param dlg
     * @param ctx
     */
    public void setDialogWindowAttr(Dialog dlg, Context ctx) {

        // Defaults are captured only once, from the layout's original size, so later toggles
        // always restore that size.
        if (params == null){
            params = (LinearLayout.LayoutParams) ll_uc_view_root.getLayoutParams();
            defaultWidth = params.width;
            defaultHeight = params.height;

        }

        // Each call flips between expanded and default size.
        if (isExpand){
                recoverScreen();
        } else {
                fullScreen();
        }


        LogUtil.e("params.width = "+params.width);

    }

    private void fullScreen() {
        // Both branches fill the parent; landscape additionally asks the activity to switch to
        // portrait.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE){
            params.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height  = ViewGroup.LayoutParams.MATCH_PARENT;
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            params.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height  = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        ll_uc_view_root.setLayoutParams(params);
        tv_expand.setText("退出全屏");
        isExpand = true;

    }

    private void recoverScreen() {

        // Gives landscape back only when the activity was in landscape at show time; a portrait
        // start is left alone.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE){
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Restores the cached layout size, which can be a fixed size or a wrap or match constant.
        params.width  = defaultWidth;
        params.height  = defaultHeight;
        tv_expand.setText("全屏");
        ll_uc_view_root.setLayoutParams(params);
        isExpand = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop of the dialog, including a plain dismiss. A dialog closed while
        // expanded gives the activity its orientation back and shows again at its default size.
        if (isExpand) {
            recoverScreen();
        }
        // Runs on every stop, so closing the user center can lead straight to the tourist tip or a
        // logout.
        checkCanPlayTime();

    }

    public boolean isRealName() {
        return isRealName;
    }

    /**
     * Set by the caller before the dialog stops; checkCanPlayTime reads it to choose between tip
     * and logout.
     */
    public void setRealName(boolean realName) {
        isRealName = realName;
    }
}
