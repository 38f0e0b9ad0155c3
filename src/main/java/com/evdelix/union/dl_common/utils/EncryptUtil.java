/*
 * Provides static hashing and AES helpers. md5 and sha256 delegate to a shared Hash instance,
 * which digests the UTF-8 bytes of the input and renders them as lowercase hex. aesEncrypt and
 * aesDecrypt use AES in CBC mode with PKCS7 padding, the class's fixed key and IV, and unwrapped
 * Base64 for the ciphertext. Failures inside the cryptographic calls are caught and turned into a
 * null result, so callers must check for null.
 */
package com.evdelix.union.dl_common.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    /**
     * The default-charset bytes of this key must be 16, 24 or 32 long to form an AES key, and
     * those of IV must be 16 long for CBC. Otherwise cipher.init throws and both AES methods
     * return null.
     */
    private static final String AES_KEY = "YOUR_AES_KEY_16B";  // key
    private static final String IV = "YOUR_AES_IV_16BY";        // initialization vector

    /**
     * Provides one-way hash functions.
     */
    private static class Hash {
        private static final char[] hexArray = "0123456789abcdef".toCharArray();

        /**
         * computes MD5 checksum for the given text
         *
         * @param msg
         * @return md5 hex string
         */
        public String md5(String msg) {
            // Returns 32 lowercase hex characters, or null if MD5 or UTF-8 is unavailable. A null
            // msg throws NullPointerException, which is not caught here.
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(msg.getBytes("UTF-8"));
                byte[] messageDigest = md.digest();
                return bytesToHex(messageDigest);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * computes SHA256 checksum for the given text
         *
         * @param msg
         * @return sha256 hex string
         */
        public String sha256(String msg) {
            // Follows the same steps as md5 but yields 64 hex characters.
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.reset();
                md.update(msg.getBytes("UTF-8"));
                byte[] messageDigest = md.digest();
                return bytesToHex(messageDigest);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Each byte gives two characters, high nibble first. Masking with 0xFF maps a negative
         * byte into 0..255, so byte -1 becomes 255 and gives ff, and byte 10 gives 0a.
         */
        public static String bytesToHex(byte[] bytes) {
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        }
    }

    public static String md5(String msg) {
        return hash.md5(msg);
    }

    public static String sha256(String msg) {
        return hash.sha256(msg);
    }

    /**
     * Provides RSA related functions.
     */
    private static class Crypt {
        final String ALGORITHM = "RSA";


        public PublicKey loadPublicKey(String keyFile) {
            return null;
        }

        /**
         * Uses the provider's default mode and padding for RSA and the platform default charset
         * for msg. Any failure is printed and returns null.
         */
        public byte[] encrypt(String msg, PublicKey publicKey) {
            try {
                Cipher cipher = Cipher.getInstance(ALGORITHM);
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                return cipher.doFinal(msg.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public byte[] sign(String msg, PublicKey publicKey) {

            return new byte[0];
        }
    }


    private static Hash hash = new Hash();
    private static Crypt crypt = new Crypt();

    /**
     * Encrypts with AES and returns Base64 text.
     */
    public static String aesEncrypt(String sSrc) {
        try {
            // Empty or null input returns an empty string, while an exception returns null, so
            // callers can tell the two outcomes apart.
            if (TextUtils.isEmpty(AES_KEY) || TextUtils.isEmpty(sSrc))
                return "";
            byte[] raw = AES_KEY.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");// algorithm/mode/padding
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());// CBC mode needs an IV
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));
            // NO_WRAP keeps the Base64 output on a single line with no trailing newline.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decrypts Base64 text produced by {@link #aesEncrypt(String)}.
     */
    public static String aesDecrypt(String sSrc) {
        // Reverses aesEncrypt using the same key, IV and mode. Any failure, such as null or
        // malformed Base64, bad padding or a mismatched key, is printed and returns null. The
        // plaintext is rebuilt with the platform default charset, which is UTF-8 on Android.
        try {
            byte[] raw = AES_KEY.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");// algorithm/mode/padding
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());// CBC mode needs an IV
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] encrypted = Base64.decode(sSrc, Base64.NO_WRAP);// Base64 decode first
            byte[] original = cipher.doFinal(encrypted);// then AES decrypt
            return new String(original);
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }
}
