/*
 * Returns the MD5 of a string as lowercase hex, or an empty string for null or empty input.
 */
package com.melmetec.musicdownloader.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public static String md5(String s) {
        if (TextUtils.isEmpty(s))
            return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(s.getBytes());
            String hash = "";
            for (byte b : result) {
                // Masking with 0xff reads the byte as unsigned, e.g. -1 gives "ff". A single digit
                // gets a leading zero, e.g. 10 gives "0a", so each byte yields two characters.
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    hash += ('0' + hex);
                } else {
                    hash += hex;
                }
            }
            return hash;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
