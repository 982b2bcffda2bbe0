/*
 * Static helpers that find USB storage under USB_PARENT_PATH, test for marker files, classify file
 * names by extension and read Android system properties. The three USB scanners share one filter:
 * a child directory counts as a device only when its name matches PATTERN. checkUsbDevice asks
 * whether any match is readable, getUsbPath picks one path and getUsbDevicesList collects every
 * readable one. isEngineeringMode builds on getUsbPath, and the version and device-name getters
 * build on getPropBy.
 */
package com.dortevex.ota.logic;

import android.text.TextUtils;
import android.util.Log;

import com.dortevex.base.log.MLog;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class CommonUtils {

    public final static String USB_PARENT_PATH = "/mnt/media_rw";

    /**
     * Two hex runs joined by one hyphen, anchored at both ends: "1A2B-3C4D" matches, while
     * "sdcard" or "1A2B-3C4D-x" does not.
     */
    public static final Pattern PATTERN = Pattern.compile("^[0-9a-fA-F]+-[0-9a-fA-F]+$");

    public static boolean isEngineeringMode() {

        // With no USB device getUsbPath returns "", so the check falls to the same path under the
        // filesystem root.
        File engineeringId = new File(getUsbPath() + "/Nebula_M1/20121220");
        MLog.d("CommonUtils", "isEngineeringMode :" + engineeringId.exists());
        return engineeringId.exists();
    }

    public static boolean isOtaTesMode() {

        File otaTest = new File("/data/ota_package/20121220");
        MLog.d("CommonUtils", "isOtaTesMode :" + otaTest.exists());
        return otaTest.exists();
    }


    /**
     * True only for an existing regular file whose extension is jpg, png, gif or bmp in any letter
     * case.
     */
    public static boolean isPic(File file) {
        return file.exists() && file.isFile() && isPic(file.getName());
    }

    public static boolean isPic(String fileName) {
        String ext = getExtension(fileName);
        return ext.length() > 0 && (ext.equals("jpg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp"));
    }

    /**
     * Takes the text after the last dot, lower-cased: "Photo.JPG" gives "jpg", "a.tar.gz" gives
     * "gz", and "README" or "name." gives "", which isPic rejects.
     */
    public static String getExtension(String fileName) {
        String ext = "";
        if (fileName.contains("."))
            ext = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        return ext;
    }


    /**
     * Returns absolute paths of the root's direct children, filtered when a filter is given; a
     * missing or unreadable root yields an empty list.
     */
    public static List<String> listFiles(File srcRoot, FileFilter filter) {
        List<String> result = new ArrayList<String>();
        if (srcRoot.exists() && srcRoot.canRead()) {
            File[] files;
            if (filter != null) {
                files = srcRoot.listFiles(filter);
            } else {
                files = srcRoot.listFiles();
            }

            for (int i = 0; i < files.length; i++) {
                result.add(files[i].getAbsolutePath());
            }
        }
        return result;
    }

    public static boolean checkUsbDevice() {
        File usbFile = new File(USB_PARENT_PATH);

        File[] files = usbFile.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                return file.isDirectory() && PATTERN.matcher(file.getName()).matches();
            }
        });
        // listFiles returns null when the parent is missing or unreadable, giving false; otherwise
        // the first readable device ends the scan.
        if (files != null) {
            for (File f : files) {
                Log.e("itag", "CommonUtils----" + f.getAbsolutePath() + "---" + f.canRead());
                if (f.canRead()) {
                    return true;
                }
            }

        }
        return false;
    }


    public static String getUsbPath() {
        String path = "";
        File usbFile = new File(USB_PARENT_PATH);
        // An empty string means no device; callers such as isEngineeringMode append to it
        // directly.
        if (!usbFile.exists()) return path;

        File[] files = usbFile.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                return file.isDirectory() && PATTERN.matcher(file.getName()).matches();
            }
        });
        Log.e("itag", usbFile.canRead() + "+++++" + "CommonUtils----" + Arrays.toString(files));
        usbFile.list();
        if (files == null || files.length == 0) {
            return path;
        }

        // Picks the first readable device in listing order, which File.listFiles does not sort:
        // with "AAAA-1111" unreadable and "BBBB-2222" readable, the result is
        // /mnt/media_rw/BBBB-2222.
        for (int i = 0; i < files.length; i++) {
            if (files[i].canRead()) {
                path = files[i].getAbsolutePath();
                break;
            }
        }
        // fall back to the first device when none is readable
        if (TextUtils.isEmpty(path)) {
            path = files[0].getAbsolutePath();
        }
        return path;
    }

    public static List<String> getUsbDevicesList() {
        ArrayList<String> list = new ArrayList<String>();

        File usbFile = new File(USB_PARENT_PATH);

        File[] files = usbFile.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                return file.isDirectory() && PATTERN.matcher(file.getName()).matches();
            }
        });
        if (files != null) {
            for (File f : files) {
                Log.e("itag", "CommonUtils----" + f.getAbsolutePath() + "---" + f.canRead());
                if (f.canRead()) {
                    // getPath is already absolute here because each child comes from an absolute
                    // parent directory.
                    list.add(f.getPath());
                }
            }
        }
        return list;
    }

    public static String getFirmwareVersion() {
        return getPropBy("ro.product.version");
    }

    public static String getDeviceName() {
        // Joins brand and name with an underscore, so brand X and name Y give "X_Y"; if both
        // lookups fail the result is "0_0".
        return getPropBy("ro.product.brand") + "_" + getPropBy("ro.product.name");
    }

    /**
     * Reflection is used because SystemProperties is not public SDK API. get is static, so it is
     * invoked with no instance. Any failure in the listed catches leaves the default "0".
     */
    public static String getPropBy(String prop) {
        String rev = "0";
        try {
            Class classRef = Class.forName("android.os.SystemProperties");
            Method getMethod = classRef.getMethod("get", String.class);
            rev = (String) getMethod.invoke(null, prop);
        } catch (ClassNotFoundException e) {
            Log.e("ota", "get error() ", e);
        } catch (NoSuchMethodException e) {
            Log.e("ota", "get error() ", e);
        } catch (IllegalAccessException e) {
            Log.e("ota", "get error() ", e);
        } catch (IllegalArgumentException e) {
            Log.e("ota", "get error() ", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return rev;
    }

}
