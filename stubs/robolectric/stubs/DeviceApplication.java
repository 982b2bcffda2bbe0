/*
 * Stand-in for the projector that the app runs on, named in robolectric.properties: before the
 * app's own OtaApplication starts, it does what the device would have done: its build property
 * ro.build.ota.version (empty under Robolectric), the data partition's free space (0 under
 * Robolectric's StatFs) and mounted external storage.
 */
package stubs;

import android.os.Environment;

import com.dortevex.ota.OtaApplication;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

public class DeviceApplication extends OtaApplication {

    public static final String OTA_VERSION = "205";
    /* 2 GiB free in blocks of ShadowStatFs.BLOCK_SIZE (4 KiB) */
    public static final int FREE_BLOCKS = 512 * 1024;

    @Override
    public void onCreate() {
        ShadowSystemProperties.override("ro.build.ota.version", OTA_VERSION);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), FREE_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
