/*
 * Checks a file against an expected MD5 hex string. getMd5ByFile streams the file through a
 * MessageDigest and prints the digest as unsigned lowercase hex, and isFileMd5 trims the expected
 * value to the same form before an exact string match.
 */
package com.evdelix.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {
    /**
     * 校验通过返回true，否则返回false
     */
    public static boolean isFileMd5(String filePath, String md5) {
        // Step 1. Re-calculate digest for the downloaded file
        // Step 2. Compare the digest with the original one
        int start = 0;
        // BigInteger.toString(16) drops leading zeros, so the expected value is trimmed the same
        // way: "00a1f3" becomes "a1f3". The match is case-sensitive, and the digest always prints
        // in lowercase.
        if (md5.startsWith("0")) {
            for (int i = 0; i < md5.length(); i++) {
                start = i;
                if (md5.charAt(i) != '0') {
                    break;
                }
            }
        }
        String md5bak = md5.substring(start);
        String md5Str = getMd5ByFile(new File(filePath));
        return md5Str.equals(md5bak);
    }

    private static String getMd5ByFile(File file) {
        String value = null;
        if (file.isFile()) {
            byte[] buffer = new byte[1024];
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                int len;
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
                // Signum 1 reads the digest bytes as a positive number, so a first byte of 0x80 or
                // above gives no minus sign.
                BigInteger bigInt = new BigInteger(1, digest.digest());
                Log.e("_update_","_md5_"+bigInt.toString(16));
                value = bigInt.toString(16);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return value;
    }
}
