/*
 * Receives broadcasts that drive the OTA logic. An operate broadcast either starts an update check
 * through the OtaManager singleton or passes battery level and charger state to
 * PowerStatusManager. A mode broadcast stores the OTA test flag, which decides the ROM name sent
 * in later update checks.
 */
package com.dortevex.ota.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dortevex.base.log.MLog;

public class OtaReceiver extends BroadcastReceiver {
    //OTA操作请求
    public static final String OTA_STATUS_CHANGED = "com.dortevex.ota.operate";
    //OTA测试模式切换
    public static final String OTA_MODE_CHANGED = "com.dortevex.ota.mode";
    private String TAG = "OtaReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(OTA_STATUS_CHANGED)) {
            String operate = intent.getStringExtra("action");
            MLog.d(TAG, "operate is :" + operate);
            // TextUtils.equals handles a missing extra safely, and unknown operations fall through
            // with nothing done.
            if (TextUtils.equals(operate, "check_new_version")) {
                OtaManager otaManager = OtaManager.getInstance(context);
                otaManager.checkNewVersion();
                MLog.d(TAG, "checkNewVersion");
            } else if (TextUtils.equals(operate, "update_battery_status")) {
                // A missing level becomes 0 and a missing charger flag becomes false, and both are
                // stored as if they were reported.
                int batteryLevel = intent.getIntExtra("battery_level", 0);
                boolean isPowerConnected = intent.getBooleanExtra("is_power_connected", false);
                MLog.d(TAG, "operate-->update_battery_status " +
                        " batteryLevel:" + batteryLevel + "isPowerConnected:" + isPowerConnected);
                PowerStatusManager.getInstance().setPowerLevel(batteryLevel);
                PowerStatusManager.getInstance().setPowerConnected(isPowerConnected);
            }
        } else if (action.equals(OTA_MODE_CHANGED)) {
            boolean isTestMode = intent.getBooleanExtra("ota_test_mode", false);
            MLog.d(TAG, "OTA_MODE_CHANGED isTestMode:" + isTestMode);
            // The stored flag is read back by OtaUtils.getOtaTest when the next request is built.
            OtaUtils.setOtaTest(context, isTestMode);
        }

    }
}
