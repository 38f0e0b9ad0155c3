/*
 * Shows an update prompt for an APK and drives its download and install. The constructor takes the
 * URL, expected MD5, update level and version from JSON and binds to DownLoadService, and the
 * download manager exists only after that binding connects. The install button starts, pauses or
 * resumes a task keyed by the MD5. Progress shows on the button and in a notification, and a
 * finished file is installed only if its MD5 matches. The owner must call onActivityDestroy to
 * release the binding.
 */
package com.evdelix.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.evdelix.DLConstants;
import com.evdelix.UpdateNotificationManager;
import com.evdelix.download.DownLoadListener;
import com.evdelix.download.DownLoadManager;
import com.evdelix.download.DownLoadService;
import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.download.dbcontrol.bean.SQLDownLoadInfo;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.utils.ApkUtil;
import com.evdelix.utils.MD5;
import com.evdelix.utils.PackageInfoUtil;
import com.evdelix.utils.PreferenceUtil;

import java.io.File;

import org.json.JSONObject;

public class UpdateDialog extends Dialog implements View.OnClickListener{

    private Activity activity;
    /**
     * Null until onServiceConnected runs, which is why onClick checks it before any download
     * action.
     */
    private DownLoadManager manager;
    private View tvCancel;
    private TextView install;
    private String tmpVersionCode = "";
    private String fileMd5 = "";
    private String pkgUrl = "";
    private String fileName = "";
    private int updateLevel = -1;
    private UpdateNotificationManager updateNotificationManager;
    private ServiceConnection serviceConnection;


    /**
     * The context must be an Activity, because initContext assigns activity only in that case, and
     * the bind call, layout inflation and toasts all go through it.
     */
    public UpdateDialog(Context context,JSONObject content,Boolean isSupportBreakPoint) {
        super(context);
        initContext(context);
        fileMd5 = content.optString("file_md5");
        pkgUrl = content.optString("pkg_url");
        updateLevel = content.optInt("update_level");
        // Takes the last URL path segment: "a/b/game.apk" gives "game.apk". With no slash,
        // lastIndexOf returns -1 and the whole string is kept.
        fileName = pkgUrl.substring(pkgUrl.lastIndexOf("/")+1);
        tmpVersionCode = content.optString("version_code");

        updateNotificationManager = new UpdateNotificationManager(context);

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                manager = ((DownLoadService.DownloadBinder) service).getDownloadManager();
                UpdateDialog.this.manager.setSupportBreakpoint(isSupportBreakPoint);
                UpdateDialog.this.manager.recoverData(context);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (manager != null) manager.stopAllTask();
            }
        };
        activity.bindService(new Intent(activity, DownLoadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initContext(Context context){
        if(context instanceof Activity){
            activity = (Activity) context;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void show() {
        super.show();
        // Layout and view ids are resolved by name at run time in the host package, so the host
        // must provide a layout updata_tips_dialog with views cancel, install and page.
        View view  = activity.getLayoutInflater().inflate(activity.getResources().getIdentifier("updata_tips_dialog","layout",activity.getPackageName()),null);
        this.setContentView(view);
        tvCancel = view.findViewById(activity.getResources().getIdentifier("cancel","id",activity.getPackageName()));
        install = view.findViewById(activity.getResources().getIdentifier("install","id",activity.getPackageName()));
        WebView webView = view.findViewById(activity.getResources().getIdentifier("page","id",activity.getPackageName()));
        webView.getSettings().setJavaScriptEnabled(true);

        //设置是否可以缩放,默认true
        webView.getSettings().setSupportZoom(false);
        //扩大比例的缩放
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);

        // canInstall runs the MD5 check here. A stored file that fails the check is deleted, with
        // a toast, as the dialog opens, and the button then offers a fresh download.
        install.setText(canInstall(activity) ? "开始安装" : "开始下载");
        // Returning false from both overloads keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
        String updateDescWeb = "https://update.sdk-vendor.example/v1/version/sdkUpdateInfoView?gameId="+ PackageInfoUtil.getEvdelixAppId(activity);
        webView.loadUrl(updateDescWeb);

        //判断更新是否强制
        boolean cancelable = updateLevel != DLConstants.UpdateLevel.FOCUS.value;
        tvCancel.setEnabled(cancelable);
        tvCancel.setOnClickListener(this);
        install.setOnClickListener(this);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Left empty, so the back key never closes the dialog, whatever setCancelable says.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    private void startDownload(final Activity activity, final TextView button){
        if (manager != null) {
            //清楚不是当前id的任务
            for (String id : manager.getAllTaskID()){
                if (!id.equals(fileMd5))
                    manager.deleteTask(id);
            }
            // The result picks the path. -1 means the file is already complete and goes straight
            // to install, 0 means an existing task that is resumed with startTask, and 1 means a
            // new task, for which nothing more is called here.
            int taskState = manager.addTask(fileMd5,pkgUrl,fileName);
            switch (taskState) {
                case -1: {
                    toInstall(activity);
                    break;
                }
                case 0: {
                    Log.e("_update_","===>\n继续下载");
                    manager.startTask(fileMd5);
                    break;
                }
                case 1: {
                    Log.e("_update_","===>\n开始下载");
                    break;
                }
            }
            manager.setSingleTaskListener(fileMd5, new DownLoadListener() {
                @Override
                public void onStart(SQLDownLoadInfo sqlDownLoadInfo) {
                    LogUtil.e("_update_start");
                }

                @Override
                public void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
                    // The size check avoids dividing by zero before the size is known. For
                    // example, 3,500,000 of 10,000,000 bytes gives 3,500,000*100/10,000,000 = 35,
                    // computed as long.
                    if (sqlDownLoadInfo.getFileSize() > 0){
                        long percent = sqlDownLoadInfo.getDownloadSize() * 100 / sqlDownLoadInfo.getFileSize();
                        button.setText("已下载" + percent + "%");
                        updateNotificationManager.onProgress(activity, fileMd5, percent);
                    }
                }

                @Override
                public void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
                    LogUtil.e("_update_stop");
                    // The service can keep the task after the dialog closes, so the label changes
                    // only while the dialog is showing; the notification is updated either way.
                    if (isShowing()) install.setText("继续下载");
                    updateNotificationManager.onStop();
                }

                @Override
                public void onError(SQLDownLoadInfo sqlDownLoadInfo) {
                    LogUtil.e("_update_error");
                }

                @Override
                public void onSuccess(SQLDownLoadInfo sqlDownLoadInfo) {
                    LogUtil.e("_update_success");
                    button.setText("开始安装");
                    toInstall(activity);
                }

                @Override
                public void onDestroy(SQLDownLoadInfo sqlDownLoadInfo) {
                    LogUtil.e("_update_s");
                }
            });
        }
    }

    private void toInstall(Activity activity){
        File file = getInstallFile();
        if (canInstall(activity)) {
            ApkUtil.install(activity, file);
            updateNotificationManager.success(activity, file);
        }
    }

    /**
     * Builds default path + "/(" + filtered MD5 + ")" + file name, such as
     * "<dir>/(abc123)game.apk". Returns null when the MD5 or the URL is empty.
     */
    private File getInstallFile(){
        if(fileMd5.isEmpty() || pkgUrl.isEmpty()) return null;
        String fileName = pkgUrl.substring(pkgUrl.lastIndexOf("/")+1);
        return new File(FileHelper.getFileDefaultPath()+"/(" + FileHelper.filterIDChars(fileMd5) + ")" + fileName);
    }

    /**
     * A file that exists but fails the MD5 check is deleted with a toast, and false is returned.
     */
    private boolean canInstall(Activity activity) {
        if (getInstallFile() != null && getInstallFile().exists()) {
            if (MD5.isFileMd5(getInstallFile().getAbsolutePath(), fileMd5))
                return true;
            else {
                Toast.makeText(activity, "安装文件不是原文件,已删除", Toast.LENGTH_LONG).show();
                getInstallFile().delete();
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view != null){
            // The install button toggles. A running task for this MD5 is stopped, and onStop
            // relabels the button. Otherwise startDownload adds or resumes the task.
            if (view == install){
                if (manager != null){
                    if (manager.isTaskDownloading(fileMd5))
                        manager.stopTask(fileMd5);
                    else if (view instanceof TextView){
                        startDownload(activity, (TextView) view);
                    }
                }else {
                    Toast.makeText(activity,"下载服务尚未启动，请稍后点击重试",Toast.LENGTH_LONG).show();
                }
            }else if (view == tvCancel){
                dismiss();
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Records the offered version_code under TMP_LOCAL_VERSION on every dismissal, but only at
        // the NEW_VERSION level.
        if(updateLevel == DLConstants.UpdateLevel.NEW_VERSION.value)
        PreferenceUtil.putString(activity, "TMP_LOCAL_VERSION",tmpVersionCode);
    }

    public void onActivityDestroy(){
        // Undoes the constructor's bindService; it must run while activity is still alive.
        if (activity != null &&  serviceConnection!= null)activity.unbindService(serviceConnection);
    }
}
