/*
 * Builds the system install request for a package file and can start it directly.
 */
package com.evdelix.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkUtil {

    /**
     * Starts the intent from whatever Context is passed; the NEW_TASK flag set below allows a
     * non-activity Context here.
     */
    public static void install(Context context, File apk) {
        context.startActivity(getInstallIntent(context, apk));
    }

    /**
     * Opens the package installer for the file; from API 24 the file is handed over through the
     * app's FileProvider (authority: package name + ".fileprovider"), as a file URI fails there.
     */
    public static Intent getInstallIntent(Context context, File apk) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity Context start the installer, and the read grant lets the
        // installer open the content URI, which it has no access to otherwise.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
