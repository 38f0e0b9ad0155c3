/*
 * Works out which distribution channel the installed app belongs to by scanning its own APK for a
 * marker zip entry, falling back to a fixed default. The answer is kept in a public static field
 * shared by every caller. A private helper reads a channel value kept in preferences instead.
 */
package com.evdelix.plugin_core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {

    // 渠道id
    public static String channel;
    // 默认渠道名称
    public static final String UNKNOWN_CHANNEL = "evdelix_default";
    // 网盟标识
    private static final String CACHE_CHANNEL = "cache_channel";
    private static final String CHANNEL_START_FLAG = "META-INF/evdelix_channel_";

    /**
     * Reads the channel from a marker entry packed into the installed APK, e.g.
     * "META-INF/evdelix_channel_abc" gives "abc". The result is kept in the static field, so the APK
     * is scanned at most once per process.
     */
    public static String getChannal(Context context) {
        //如果缓存里面有值，直接读缓存。
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        String cache = null;

        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // contains matches the marker anywhere in the entry name, and the first match in
                // the zip's entry order wins; replace removes every occurrence of the marker, not
                // only a leading one.
                if (entryName.contains(CHANNEL_START_FLAG)) {
                    cache = entryName.replace(CHANNEL_START_FLAG, "");
                    channel = cache;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the APK file even when reading the entries throws.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This check covers three cases: no marker entry, an IOException, and a marker with
        // nothing after it. The default is cached too, so later calls skip the scan.
        if (cache == null || cache.length() <= 0) {
            cache = UNKNOWN_CHANNEL;
            channel = cache;
        }
        return cache;
    }

    /**
     * Reads the preference stored under the cache_channel key and logs it before returning.
     */
    private static String getChannelCache(Context context) {
        String channel = PreferenceUtil.getString(context, CACHE_CHANNEL);
        LogUtil.d("读取网盟标识 = " + channel);
        return channel;
    }
}
