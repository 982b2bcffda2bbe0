/*
 * Stand-in for the device's recovery, which Robolectric hasn't got (RecoverySystem.installPackage
 * ends there in a NullPointerException): a Robolectric shadow, named in robolectric.properties, that
 * records the package it was asked to install and logs the reboot into recovery.
 */
package stubs;

import android.content.Context;
import android.os.RecoverySystem;
import android.util.Log;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RecoverySystem.class)
public class ShadowRecoverySystem {

    private static volatile File installedPackage;

    @Implementation
    protected static void installPackage(Context context, File packageFile) {
        installedPackage = packageFile;
        Log.i("RecoverySystem", "rebooting into recovery to install " + packageFile);
    }

    public static File getInstalledPackage() {
        return installedPackage;
    }

    public static void reset() {
        installedPackage = null;
    }
}
