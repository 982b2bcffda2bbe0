/*
 * Stores one OTA test-mode flag in the private "ota_data" SharedPreferences file. setOtaTest
 * writes it and getOtaTest reads it back, so both must use the same file name and key.
 */
package com.dortevex.ota.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortevex.base.log.MLog;

public class OtaUtils {

    private static final String TAG = "OtaUtils";

    private static final String OTA_DATA = "ota_data";

    private static final String OTA_TEST_MODE = "ota_test_mode";


    public static void setOtaTest(Context context, boolean set) {

        SharedPreferences sp = context.getSharedPreferences(OTA_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(OTA_TEST_MODE, set);
        // apply() writes to disk in the background and returns at once; readers in this process of
        // the same preferences see the new value right away.
        editor.apply();
    }

    public static boolean getOtaTest(Context context) {

        // Returns false when context is null or the flag was never set; setOtaTest has no such
        // null check.
        boolean value = false;
        if(context!=null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(OTA_DATA, Context.MODE_PRIVATE);
            value = sharedPreferences.getBoolean(OTA_TEST_MODE, false);
            MLog.d(TAG, "getOtaTest value:" + value);
        }
        return value;
    }


}
