/*
 * Process-wide setup that runs in order: logging to the ota_log folder on external storage,
 * removal of old logs, storage, then the Retrofit client for the OTA server.
 */
package com.dortevex.ota;

import android.app.Application;
import android.os.Environment;

import com.dortevex.base.Constants;
import com.dortevex.base.RUNMODE;
import com.dortevex.base.log.LogChecker;
import com.dortevex.base.log.MLog;
import com.dortevex.base.network.Network;
import com.dortevex.base.storege.Storage;
import com.elvishew.xlog.LogLevel;

/**
 * Sets up logging, storage and the network before any screen, receiver or OtaManager runs.
 */
public class OtaApplication extends Application {

    private static final String TAG = "OTA";

    /**
     * XLog can be set up only once in a process.
     */
    private static boolean logReady = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Guarded by a static flag, which survives for the life of the process.
        if (!logReady) {
            MLog.init(TAG, Environment.getExternalStorageDirectory().getPath() + "/ota_log", LogLevel.ALL);
            logReady = true;
        }
        // Runs after MLog.init, so anything it logs goes to the new log.
        LogChecker.check_delete();
        Storage.init(this);
        // The second argument is true in any run mode other than production; the timeout comes
        // from Constants.
        Network.initRetrofit(getString(R.string.ota_server_url), !RUNMODE.is_production(), null, Constants.NETWORK_TIMEOUT_SECS);
    }
}
