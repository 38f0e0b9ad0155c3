/*
 * Builds the update folder paths from a base directory that is looked up again on each call, and
 * strips characters that cannot appear in a file name from ids. Only path strings are returned; no
 * folder is created here.
 */
package com.evdelix.download.dbcontrol;

import android.content.Context;

import com.evdelix.union.dl_common.common.UnionSDKManager;

import java.io.File;

/**
 * Where update packages are kept: finished files in the download folder, partial ones in the temp
 * folder, both under the app's external files dir (its files dir when there is none).
 */
public class FileHelper {

    public static String getFileDefaultPath() {
        return getBaseDir() + "/update_apk";
    }

    public static String getTempDirPath() {
        return getBaseDir() + "/update_apk_temp";
    }

    /**
     * Drops the characters that a file name cannot hold.
     */
    public static String filterIDChars(String id) {
        // Removes backslash, slash, colon, asterisk, question mark, double quote, angle brackets
        // and pipe, so "a:b/c?" becomes "abc".
        return id.replaceAll("[\\\\/:*?\"<>|]", "");
    }

    private static String getBaseDir() {
        // The common context must already be set on UnionSDKManager before any path is asked for.
        Context context = UnionSDKManager.getInstance().getCommonContext();
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
