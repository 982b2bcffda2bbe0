/*
 * Tests run DownloadActivity against a MockWebServer dispatcher serving a 300,000-byte random
 * package. They check the file written to OTA_FILE, the progress and success screens, resuming a
 * cut-off transfer, the storage check and a write failure. Before each download, OtaManager is
 * given the package's MD5 as the expected hash. The transfer outlives the screen: a second
 * DownloadActivity opened while OtaManager is downloading joins the running transfer, and the
 * server still sees a single request.
 */
package com.dortevex.ota;

import static com.dortevex.ota.OtaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dortevex.ota.event.OtaWriteFailEvent;
import com.dortevex.ota.logic.OtaManager;
import com.dortevex.ota.ui.CheckUpgradeActivity;
import com.dortevex.ota.ui.DownloadActivity;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Downloading the package. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Large enough that a cut-off can stop partway, leaving a partial file to resume from.
     */
    private final byte[] pkg = randomPackage(300_000);
    private MockWebServer server;
    private String url;
    /**
     * Counted by onWriteFail, which only receives events while this test object is registered on
     * EventBus.
     */
    private int writeFails = 0;

    @Before
    public void setUp() throws Exception {
        freshStart();
        server = server();
        url = server.url("/packages/NBUI_M1").toString();
        // The expected hash for the package about to be downloaded.
        OtaManager.setCurrentOtaFileMd5(md5(pkg));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        deletePackage();
    }

    private DownloadActivity open() {
        // The same extras the check screen sets, plus DOWNLOAD_VERSION 206.
        Intent intent = new Intent(app, DownloadActivity.class)
                .putExtra(DownloadActivity.DOWNLOAD_URL, url)
                .putExtra(DownloadActivity.DOWNLOAD_SIZE, (long) pkg.length)
                .putExtra(DownloadActivity.DOWNLOAD_VERSION, 206)
                .putExtra(DownloadActivity.DOWNLOAD_VERSION_NAME, VERSION_NAME);
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    private static void pressBack(DownloadActivity activity) {
        // Both key down and key up are sent, so the activity sees a complete Back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void downloadsThePackageShowingProgressAndBackWaitsForSuccess() throws Exception {
        server.setDispatcher(dispatcher("", pkg, false));
        DownloadActivity first = open();
        // Back during a download is ignored: the screen stays open while the transfer continues.
        pressBack(first);
        assertFalse(first.isFinishing());
        waitFor(OtaManager::isDownloading);
        // A second screen opened mid-download attaches to the running transfer, and only one
        // request is counted later.
        DownloadActivity again = open();

        waitFor(() -> again.findViewById(R.id.reboot).isShown());
        assertArrayEquals(pkg, Files.readAllBytes(OTA_FILE.toPath()));
        assertEquals(1, server.getRequestCount());
        // The first request asks for the whole file, starting at byte 0.
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"));
        assertEquals(app.getString(R.string.ota_download_success), text(again, R.id.downloadTitle));
        assertEquals(VERSION_NAME, text(again, R.id.completeTip));
        // Progress reads 100 once every byte is written.
        assertEquals(100, ((NumberProgressBar) again.findViewById(R.id.progress_bar)).getProgress());
        assertTrue(logged("report OTA Update {action=download}"));
        pressBack(again);
        // After success, Back closes the screen.
        assertTrue(again.isFinishing());
    }

    @Subscribe
    public void onWriteFail(OtaWriteFailEvent event) {
        writeFails++;
    }

    @Test
    public void aDownloadCutOffResumesFromTheSavedLengthAfterARestart() throws Exception {
        EventBus.getDefault().register(this);
        // This dispatcher cuts the body off partway, leaving a partial file on disk.
        server.setDispatcher(dispatcher("", pkg, true));
        DownloadActivity cut = open();
        waitFor(() -> cut.findViewById(R.id.tryAgain).isShown());
        assertEquals(app.getString(R.string.ota_download_fail), text(cut, R.id.downloadTitle));
        // A dropped connection counts as a download failure, not a write failure, so no
        // OtaWriteFailEvent is posted.
        assertEquals(0, writeFails);

        // The restart discards in-memory state, so the resume point must come from what was saved.
        restartApp();
        // Consumes the first, cut-off request so the next takeRequest returns the resumed one.
        server.takeRequest();
        // Set again after the restart, as in setUp.
        OtaManager.setCurrentOtaFileMd5(md5(pkg));
        DownloadActivity resumed = open();
        waitFor(() -> resumed.findViewById(R.id.reboot).isShown());
        RecordedRequest request = server.takeRequest();
        // Extracts N from bytes=N-. It must lie strictly between 0 and 300,000, such as 120000
        // after a cut at that many bytes.
        long from = Long.parseLong(request.getHeader("Range").replaceAll("bytes=(\\d+)-", "$1"));
        assertTrue("resumed from " + from, from > 0 && from < pkg.length);
        // The resumed bytes added to the partial file must rebuild the package exactly.
        assertArrayEquals(pkg, Files.readAllBytes(OTA_FILE.toPath()));
    }

    @Test
    public void notEnoughStorageFailsWithItsReason() throws Exception {
        // Registers a small block count for the data folder, which the storage check rejects.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        DownloadActivity activity = open();
        waitFor(() -> activity.findViewById(R.id.tryAgain).isShown());
        assertEquals(app.getString(R.string.ota_download_fail) + app.getString(R.string.ota_storage_not_enough),
                text(activity, R.id.downloadTitle));
        // No request at all: the storage check fails before the download begins.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aPackageAlreadyThereSucceedsAtOnce() throws Exception {
        // A complete package matching the expected MD5 is already saved, so success comes without
        // any request.
        savePackage(pkg);
        DownloadActivity activity = open();
        waitFor(() -> activity.findViewById(R.id.reboot).isShown());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aPackageThatCantBeWrittenShowsTheWriteFailedToast() throws Exception {
        // A folder with a file inside occupies OTA_FILE and cannot be replaced by the package
        // file.
        OTA_FILE.mkdirs();
        new File(OTA_FILE, "in-the-way").createNewFile();
        // This dispatcher answers the check with version 206 and this server's URL, then serves
        // the package.
        server.setDispatcher(dispatcher(answer(206, false, url, pkg), pkg, false));
        CheckUpgradeActivity check = Robolectric.buildActivity(CheckUpgradeActivity.class).setup().get();
        waitFor(() -> check.findViewById(R.id.download).isShown());
        click(check.findViewById(R.id.download));
        Intent intent = shadowOf(check).getNextStartedActivity();
        // Reuses the intent started by the check screen, so its real extras reach
        // DownloadActivity.
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();

        waitFor(() -> activity.findViewById(R.id.tryAgain).isShown());
        // A write failure shows this toast as well as the Try again state.
        assertEquals(app.getString(R.string.ota_write_fail), ShadowToast.getTextOfLatestToast());
    }
}
