/*
 * File helpers: an existence check, the MD5 of a file's contents as lowercase hex, comparing two
 * files by that digest, copying a stream to a path, and deletion. compareMd5 builds on
 * getMd5ByFile. The File overload of copyFile opens the source and passes it to the stream
 * overload, which closes both streams.
 */
package com.evdelix.plugin_core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class FileUtils {

    public static boolean fileExsit(String path) {
        return new File(path).exists();
    }

    /**
     * 文件的 md5, 32 位小写十六进制; 文件不存在或读取失败时返回 null
     */
    public static String getMd5ByFile(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            // Reading in 8192-byte chunks means a large file is never held in memory whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            StringBuilder md5 = new StringBuilder();
            for (byte b : digest.digest()) {
                // "%02x" keeps the leading zero of each byte. For example, 0x0a becomes "0a", so
                // the 16 digest bytes always give 32 characters.
                md5.append(String.format("%02x", b));
            }
            return md5.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 两个文件都存在且 md5 相同时返回 true
     */
    public static boolean compareMd5(File file1, File file2) {
        String md5 = getMd5ByFile(file1);
        // If the first file can't be read, the result is false. If the second can't, equals(null)
        // is false. Two missing files therefore never compare equal.
        return md5 != null && md5.equals(getMd5ByFile(file2));
    }

    public static void copyFile(File src, File dst) throws IOException {
        copyFile(new FileInputStream(src), dst.getAbsolutePath());
    }

    public static void copyFile(InputStream in, String dstPath) throws IOException {
        OutputStream out = new FileOutputStream(dstPath);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The stream overload closes the caller's input stream in every case, so the caller
            // must not use it afterwards. FileOutputStream creates or truncates the destination.
            in.close();
            out.close();
        }
    }

    public static void deleteFile(String path) {
        // The boolean result of delete is dropped, so a missing file raises no error.
        new File(path).delete();
    }
}
