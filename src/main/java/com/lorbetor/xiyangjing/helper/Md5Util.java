/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 upper-case hex characters through
 * toHex.
 */
package com.lorbetor.xiyangjing.helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.lorbetor.xiyangjing.util.LogUtils;

public class Md5Util {
    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private final static String HEX = "0123456789ABCDEF";

    private static void appendHex(StringBuffer sb, byte b) {
        // The shift and mask pick each half of the byte, and the mask undoes sign extension, so
        // byte -1 gives FF rather than a negative index.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * MD5
     */
    public static String md5(String s) {
        String md5 = "NUHC";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII text the hash depends
            // on that charset.
            md.update(s.getBytes());
            byte[] encryptBytes = md.digest();
            return toHex(encryptBytes);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.error("CryptHelper", e.toString());
        }
        // Returned only when MD5 is unavailable; a null s throws instead.
        return md5;
    }

}
