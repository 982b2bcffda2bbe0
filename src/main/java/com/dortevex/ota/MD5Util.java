/*
 * Verifies a downloaded file against an expected MD5 sum by streaming the file through
 * MessageDigest and comparing lowercase hex.
 */
package com.dortevex.ota;

import android.text.TextUtils;

import com.dortevex.base.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {

    private static final String TAG = "MD5Util";

    /**
     * @return whether the file's MD5 matches the given hex string; false when the file or the
     * expected sum is missing
     */
    public static boolean checkMD5(String md5, File file) {
        if (TextUtils.isEmpty(md5) || file == null || !file.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is read in 8 KB chunks, so memory use does not grow with the file size.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x on a Byte prints its unsigned value in two digits: -1 gives "ff" and 10
                // gives "0a".
                hex.append(String.format("%02x", b));
            }
            // The comparison ignores case, so an uppercase expected sum matches too.
            return hex.toString().equalsIgnoreCase(md5);
        } catch (Exception e) {
            // A read error or missing algorithm counts as a mismatch and is logged, not thrown.
            MLog.e(TAG, "checkMD5 failed", e);
            return false;
        }
    }
}
