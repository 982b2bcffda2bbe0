/*
 * Small file and storage helpers that answer with 0, null or false instead of throwing, except
 * where noted.
 */
package com.dortevex.base.util;

import android.os.Environment;
import android.os.StatFs;

import com.dortevex.base.log.MLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {

    private static final String TAG = "FileUtil";

    public static long getFileSize(File file) {
        // A null or missing file gives 0, the same as an empty file.
        return file != null && file.exists() ? file.length() : 0;
    }

    /**
     * Free bytes of the data partition.
     */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Available blocks times block size, both as long: 1000 blocks of 4096 bytes give 4096000.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static File[] listFile(String dir) {
        // File.listFiles returns null when dir is not a readable directory, so callers must check
        // for null.
        return new File(dir).listFiles();
    }

    /**
     * @return the copy, or null when copying fails
     */
    public static File cpFile(File file, String path) {
        try {
            File copy = new File(path);
            // REPLACE_EXISTING overwrites a file already at path; only IOException is caught, so a
            // null file still throws.
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return copy;
        } catch (IOException e) {
            MLog.e(TAG, "cpFile failed: " + file, e);
            return null;
        }
    }

    public static boolean deleteFile(File file) {
        // False when the file could not be deleted or did not exist.
        return file.delete();
    }

    /**
     * @return the external storage folder, or null when none is mounted
     */
    public static File getExternalStorageDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }
}
