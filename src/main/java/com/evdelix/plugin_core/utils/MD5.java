/*
 * Checks a file's integrity by comparing its MD5 digest with an expected hex string.
 */
package com.evdelix.plugin_core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * @Description: 用于校验文件是否完整
 */
public class MD5 {

    public static boolean isFileMd5(String filePath, String md5)
            throws FileNotFoundException {
        int max = 0;
        // BigInteger.toString(16) drops leading zeros, so they are stripped from the expected
        // value too: 00ab becomes ab, because i stops at 2. An all-zero string keeps one 0, which
        // matches the zero digest.
        if (md5.startsWith("0")) {
            for (int i = 0; i < md5.length(); i++) {
                max = i;
                if (md5.charAt(i) == '0') {
                    continue;
                } else {
                    break;
                }
            }
        }
        String trueMd5 = md5.substring(max);

        File file = new File(filePath);
        // The comparison is case-sensitive against lowercase hex, and a null digest after a read
        // failure yields false.
        return trueMd5.equals(getMd5ByFile(file));
    }

    private static String getMd5ByFile(File file) throws FileNotFoundException {
        String value = null;
        FileInputStream in = new FileInputStream(file);
        try {
            // Maps the whole file into memory read-only, using File.length() as the size.
            MappedByteBuffer byteBuffer = in.getChannel().map(
                    FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 reads the 16 digest bytes as a positive number.
            BigInteger bi = new BigInteger(1, md5.digest());
            value = bi.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
}
