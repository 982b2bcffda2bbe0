/*
 * Tests cover what happens after a download: pressing reboot on DownloadActivity or
 * ForceUpdateActivity verifies the saved package and hands it to the recovery system, which
 * ShadowRecoverySystem records. Each test starts with the package at OTA_FILE and its MD5 set as
 * expected, so downloaded() reaches the reboot state with the package already in place. Low
 * battery and low storage each show a dialog and stop the install, and a hash mismatch deletes the
 * package and offers Try again. A successful install also sets persist.service.preinstall to 1 and
 * reports a reboot event.
 */
package com.dortevex.ota;

import static com.dortevex.ota.OtaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dortevex.ota.logic.OtaManager;
import com.dortevex.ota.logic.PowerStatusManager;
import com.dortevex.ota.ui.DownloadActivity;
import com.dortevex.ota.ui.ForceUpdateActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import stubs.ShadowRecoverySystem;

/** Rebooting to install, from the download screen and the forced-update screen. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] pkg = randomPackage(2000);

    @Before
    public void setUp() throws Exception {
        freshStart();
        // Saved before any screen opens, so DownloadActivity finds it and shows reboot straight
        // away.
        savePackage(pkg);
        OtaManager.setCurrentOtaFileMd5(md5(pkg));
    }

    @After
    public void tearDown() {
        deletePackage();
    }

    /** The download screen once its package is there. */
    private DownloadActivity downloaded() throws Exception {
        // The size matches the saved package, so the screen treats it as already downloaded.
        Intent intent = new Intent(app, DownloadActivity.class)
                .putExtra(DownloadActivity.DOWNLOAD_URL, "http://127.0.0.1/packages/NBUI_M1")
                .putExtra(DownloadActivity.DOWNLOAD_SIZE, (long) pkg.length)
                .putExtra(DownloadActivity.DOWNLOAD_VERSION_NAME, VERSION_NAME);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.reboot).isShown());
        return activity;
    }

    private static String shownDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest one is closed, so assertNull confirms
        // that dialogs are gone.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.title)).getText().toString() : null;
    }

    @Test
    public void rebootVerifiesThePackageAndAsksRecoveryToInstallIt() throws Exception {
        DownloadActivity activity = downloaded();
        click(activity.findViewById(R.id.reboot));

        // The verify layout appears and reboot is disabled at once, before the check finishes, so
        // it cannot be pressed twice.
        assertTrue(activity.findViewById(R.id.verifyLayout).isShown());
        assertFalse(activity.findViewById(R.id.reboot).isEnabled());
        waitFor(() -> ShadowRecoverySystem.getInstalledPackage() != null);
        assertEquals(OTA_FILE, ShadowRecoverySystem.getInstalledPackage());
        // The preinstall property is set to 1 when the package is handed over.
        assertEquals("1", SystemProperties.get("persist.service.preinstall"));
        assertTrue(logged("report OTA Update {action=reboot}"));
    }

    @Test
    public void aWrongMd5DeletesThePackageAndOffersTryAgain() throws Exception {
        DownloadActivity activity = downloaded();
        // The expected hash changes after the download, so only the check at reboot sees the
        // mismatch.
        OtaManager.setCurrentOtaFileMd5(md5(new byte[1]));
        click(activity.findViewById(R.id.reboot));

        waitFor(() -> activity.findViewById(R.id.tryAgain).isShown());
        assertEquals(app.getString(R.string.ota_check_md5_failed), text(activity, R.id.downloadTitle));
        // The failing package is deleted, reboot is enabled again, and recovery is never called.
        assertFalse(OTA_FILE.exists());
        assertTrue(activity.findViewById(R.id.reboot).isEnabled());
        assertNull(ShadowRecoverySystem.getInstalledPackage());
    }

    @Test
    public void lowBatteryShowsItsDialogOnceWhichOkOrFiveSecondsClose() throws Exception {
        // A power level of 19 is treated as low battery here.
        PowerStatusManager.getInstance().setPowerLevel(19);
        DownloadActivity activity = downloaded();
        click(activity.findViewById(R.id.reboot));
        assertEquals(app.getString(R.string.battery_low), shownDialogTitle());
        Dialog first = ShadowDialog.getLatestDialog();
        click(activity.findViewById(R.id.reboot));
        // A second press while the dialog is showing does not open another one.
        assertSame(first, ShadowDialog.getLatestDialog());

        click(first.findViewById(R.id.ok));
        assertFalse(first.isShowing());
        click(activity.findViewById(R.id.reboot));
        assertEquals(app.getString(R.string.battery_low), shownDialogTitle());
        // Advancing the main looper by five seconds closes the dialog without any click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shownDialogTitle());
        assertNull(ShadowRecoverySystem.getInstalledPackage());
    }

    @Test
    public void lowStorageDialogOpensTheFileManagerOrCloses() throws Exception {
        // Registers a small block count for the data folder, which triggers the low-storage
        // dialog.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        Intent fileManager = new Intent().setData(Uri.parse("displayfile://?action=101"));
        ResolveInfo resolves = new ResolveInfo();
        resolves.activityInfo = new android.content.pm.ActivityInfo();
        resolves.activityInfo.packageName = "com.dortevex.filemanager";
        resolves.activityInfo.name = "FileManager";
        // Registers a resolver for the displayfile URI so that Yes has an activity to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(fileManager, resolves);
        DownloadActivity activity = downloaded();

        click(activity.findViewById(R.id.reboot));
        assertEquals(app.getString(R.string.storage_low), shownDialogTitle());
        // Yes closes the dialog and starts the file manager URI.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        assertNull(shownDialogTitle());
        assertEquals("displayfile://?action=101", shadowOf(activity).getNextStartedActivity().getDataString());

        click(activity.findViewById(R.id.reboot));
        // No only closes the dialog: nothing is started and nothing is installed.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.no));
        assertNull(shownDialogTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowRecoverySystem.getInstalledPackage());
    }

    @Test
    public void forcedUpdateIgnoresBackAndHomeAndInstallsDirectly() throws Exception {
        OtaManager.setCurrentOtaFileMd5("");
        ForceUpdateActivity activity = Robolectric.buildActivity(ForceUpdateActivity.class).setup().get();
        // Back and Home, each sent down and up, must not close the forced screen.
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertFalse(activity.isFinishing());

        // Reboot on the forced screen goes straight to recovery with the saved package.
        click(activity.findViewById(R.id.reboot));
        waitFor(() -> ShadowRecoverySystem.getInstalledPackage() != null);
        assertEquals(OTA_FILE, ShadowRecoverySystem.getInstalledPackage());
        assertEquals("1", SystemProperties.get("persist.service.preinstall"));
    }
}
