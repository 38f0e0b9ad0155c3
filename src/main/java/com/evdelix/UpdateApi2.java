/*
 * Checks a server for a newer build of the app and, when the reply allows an update, probes
 * whether the package URL honours byte ranges and then shows an update dialog; otherwise it
 * empties the download and temp directories. checkUpdate fills the installed version fields and
 * the stored reply that canUpdate reads later, so showUpdate only finds an update after that
 * request has succeeded. showUpdate queues a callback on taskListener, and initDownloadManager
 * passes the reply to that same listener once the dialog is shown. The login listener is released
 * when the dialog is dismissed, or at once when no update applies.
 */
package com.evdelix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.interfaces.IUpdateApi;
import com.evdelix.interfaces.TaskQueueListener;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.utils.PackageInfoUtil;
import com.evdelix.utils.PreferenceUtil;
import com.evdelix.view.UpdateDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class UpdateApi2 implements IUpdateApi {

    /**
     * Stays 0 when the package lookup fails, so any server version code of 0 or more then counts
     * as new.
     */
    private int packageVersionCode = 0;
    private String packageVersionName = "";

    //更新接口返回的JSON数据
    private JSONObject updateRequestResult = null;

    //存储权限
    private boolean hasStoragePermission = false;

    //更新任务队列
    private TaskQueueListener taskListener = new TaskQueueListener();

    //更新弹窗
    private UpdateDialog updateDialog;

    @Override
    public void checkUpdate(final Activity activity, CommonListener initListener) {
        // The init listener is answered before the permission check and the request, so init never
        // waits on the update check.
        initListener.result(null);
        //校验存储权限
        hasStoragePermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        //获取包版本信息
        try {
            // On NameNotFoundException the fields keep 0 and "" and those values are still sent in
            // the request.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            packageVersionCode = info.versionCode;
            packageVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_channel_id", PackageInfoUtil.getEvdelixPkgId(activity));
        params.put("package_version_name", packageVersionName);
        params.put("package_version_code", String.valueOf(packageVersionCode));
        RequestManager.request("https://zeus.vendor.example/v1/zgx/sdkVersionUpdateInfo", params, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("_update_", "===>\n" + result.toString());
                updateRequestResult = result;
                // showTips is true here, so a missing storage permission produces a long toast and
                // no dialog.
                if (canUpdate(activity, true)) {
                    initDownloadManager(activity, result);
                } else {
                    // No update applies, so previously downloaded packages and partial temp files
                    // are removed.
                    clearDownloadDir(activity);
                }
            }

            @Override
            public void onFail(int code, String error) {

            }
        });
    }

    /**
     * Returns false without storage permission or before any reply is stored. Example: level
     * NEW_VERSION, version_code "105", installed 104, stored TMP_LOCAL_VERSION "103" gives true
     * when url, md5, code and name are all non-empty; a stored "105" makes it false.
     */
    private boolean canUpdate(Activity activity, boolean showTips) {
        boolean canUpdate = false;
        if (!hasStoragePermission) {
            if (showTips) {
                Toast.makeText(activity, "请打开存储权限，否则无法执行更新操作", Toast.LENGTH_LONG).show();
            }
        } else if (updateRequestResult != null) {
            // A reply without update_level falls back to OFF, which blocks the update.
            int update_level = updateRequestResult.optInt("update_level", DLConstants.UpdateLevel.OFF.value);
            String tmpVersionCode = updateRequestResult.optString("version_code");
            String pkg_url = updateRequestResult.optString("pkg_url");
            String file_md5 = updateRequestResult.optString("file_md5");
            String mVersionName = updateRequestResult.optString("version_name");
            String mVersionCode = updateRequestResult.optString("version_code");
            boolean inhibit = update_level == DLConstants.UpdateLevel.OFF.value;
            boolean isIgnoreThisVersion = false;
            // Only at the NEW_VERSION level can a version be skipped through the stored
            // TMP_LOCAL_VERSION preference.
            if (update_level == DLConstants.UpdateLevel.NEW_VERSION.value && tmpVersionCode.equals(PreferenceUtil.getString(activity, "TMP_LOCAL_VERSION"))) {
                isIgnoreThisVersion = true;
            }
            // A non-numeric or missing code parses to -1 and fails against any installed code of 0
            // or more; equal codes pass.
            boolean isNewVersion = getIntValueFromString(tmpVersionCode, -1) >= packageVersionCode;
            canUpdate = !inhibit && !isIgnoreThisVersion && isNewVersion && !TextUtils.isEmpty(pkg_url) &&
                    !TextUtils.isEmpty(file_md5) && !TextUtils.isEmpty(mVersionCode) && !TextUtils.isEmpty(mVersionName);
            if (!isNewVersion) {
                LogUtil.e("_update_:下发版本低于已安装版本");
            }
        }
        return canUpdate;
    }

    /**
     * Any parse failure, including null or text like "1.2", returns defValue instead of throwing.
     */
    private int getIntValueFromString(String num, int defValue) {
        try {
            return Integer.valueOf(num);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Only direct children of each directory are deleted; File.delete fails on non-empty
     * subdirectories and its result is not checked.
     */
    private void clearDownloadDir(Activity activity) {
        File apkDirFile = new File(FileHelper.getFileDefaultPath());
        File apkTmpDirFile = new File(FileHelper.getTempDirPath());
        LogUtil.e(FileHelper.getFileDefaultPath() + "==>" + apkDirFile.exists());
        LogUtil.e(FileHelper.getTempDirPath() + "==>" + apkTmpDirFile.exists());
        if (apkDirFile.exists() && apkDirFile.isDirectory()) {
            File[] apkFiles = apkDirFile.listFiles();
            // listFiles returns null when the path cannot be listed, so the null check guards the
            // loop.
            if (apkFiles != null && apkFiles.length != 0) {
                for (File file : apkFiles) {
                    file.delete();
                }
            }
        }
        if (apkTmpDirFile.exists() && apkTmpDirFile.isDirectory()) {
            File[] apkTmpFiles = apkTmpDirFile.listFiles();
            if (apkTmpFiles != null && apkTmpFiles.length != 0) {
                for (File file : apkTmpFiles) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void showUpdate(final Activity activity, final CommonListener loginListener) {
        // showTips is false so this check never toasts; it reuses the reply stored by checkUpdate.
        if (canUpdate(activity, false)) {
            taskListener.addTask(new CommonListener<JSONObject>() {
                @Override
                public void result(JSONObject result) {
                    if (updateDialog != null) {
                        if (updateDialog.isShowing()) {
                            // Login continues only after the user closes the dialog; this replaces
                            // any dismiss listener set earlier.
                            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    loginListener.result(null);
                                }
                            });
                        } else {
                            loginListener.result(null);
                        }
                    }
                }
            });
        } else {
            // No update applies, so login proceeds immediately.
            loginListener.result(null);
        }
    }

    @Override
    public void onDestroy(Context context) {
        // Lets the dialog react to the activity's destruction; nothing happens if no dialog was
        // created.
        if (updateDialog != null) {
            updateDialog.onActivityDestroy();
        }
    }

    /**
     * Runs the range probe off the main thread, then builds and shows the dialog on it.
     */
    @SuppressLint("StaticFieldLeak")
    private void initDownloadManager(final Activity activity, final JSONObject updateRequestResult) {
        if (updateRequestResult == null) return;
        final String pkg_url = updateRequestResult.optString("pkg_url");
        if (TextUtils.isEmpty(pkg_url)) return;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(pkg_url).openConnection();
                    // Asks for bytes 0 to 19; a server that honours ranges reports a length of
                    // exactly 20, while one that ignores the header reports the full size or -1,
                    // giving false. Any exception also gives false.
                    connection.setRequestProperty("Range", "bytes=0-19");
                    boolean support = (connection.getContentLength() == 20);
                    connection.disconnect();
                    return support;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isSupportBreakPoint) {
                super.onPostExecute(isSupportBreakPoint);
                LogUtil.e("_update_===>\nisSupportBreakPoint：" + isSupportBreakPoint);
                // Stored in the field so showUpdate and onDestroy can reach the same dialog.
                updateDialog = new UpdateDialog(activity, updateRequestResult, isSupportBreakPoint);
                updateDialog.show();
                // Called after show, so callbacks queued by showUpdate see a dialog that is
                // already showing.
                taskListener.result(updateRequestResult);
            }
        }.execute();
    }
}
