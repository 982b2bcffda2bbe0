/*
 * Tests drive the launcher entry activity and the update-check screens against a MockWebServer.
 * Each test queues the server's answer before building the activity, because setup sends the check
 * request at once. The answer decides what the screen shows. A version above the device's 205 with
 * a package URL offers the download. An equal version, or a newer one with an empty URL, shows the
 * up-to-date tip, and an HTTP 500 shows the failure text with Try again. The download button
 * passes the URL, size and version name to DownloadActivity as intent extras.
 * CheckUpgradeActivityGMS sends a different version number and resizes its focused button.
 */
package com.dortevex.ota;

import static com.dortevex.ota.OtaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortevex.ota.ui.CheckUpgradeActivity;
import com.dortevex.ota.ui.CheckUpgradeActivityGMS;
import com.dortevex.ota.ui.DownloadActivity;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The entry page and the check screens. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpgradeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 1000 random bytes; the answer gives their length as the download size.
     */
    private final byte[] pkg = randomPackage(1000);
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        freshStart();
        server = server();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Removes any package a test saved or the app wrote, so later OTA_FILE checks start clean.
        deletePackage();
    }

    @Test
    public void entryPageFromTheLauncherOpensTheCheck() throws Exception {
        // Finds the launcher activity by querying the package manager, so the test follows
        // whatever the manifest declares.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        Class<?> cls = Class.forName(launcher.name);
        // setup runs the lifecycle through to visible, so the views are laid out before the test
        // clicks them.
        android.app.Activity entry = Robolectric.buildActivity(cls.asSubclass(android.app.Activity.class)).setup().get();

        assertNotNull(((ImageView) entry.findViewById(R.id.icon)).getDrawable());
        assertEquals("Settings", ((TextView) entry.findViewById(R.id.title)).getText().toString());
        assertEquals("Upgrade", ((TextView) entry.findViewById(R.id.subtitle)).getText().toString());
        click(entry.findViewById(R.id.checkUpdate));
        assertEquals(CheckUpgradeActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newVersionIsShownAndOffersTheDownload() throws Exception {
        server.enqueue(new MockResponse().setBody(answer(206, false, "http://127.0.0.1/pkg", pkg)));
        CheckUpgradeActivity check = Robolectric.buildActivity(CheckUpgradeActivity.class).setup().get();

        // Waits up to five seconds for the request sent during setup and reads its JSON body.
        String request = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        // The request identifies the device by display_sn, rom_name and the installed rom_version
        // 205; the answer's 206 is what makes the offer newer.
        assertTrue(request, request.contains("\"display_sn\":\"NEBULA_D2311_D2312\""));
        assertTrue(request, request.contains("\"rom_name\":\"NBUI_M1\""));
        assertTrue(request, request.contains("\"rom_version\":205"));
        // The answer arrives asynchronously, so the test waits for the loading layout to hide
        // before reading any text.
        waitFor(() -> !check.findViewById(R.id.loadingLayout).isShown());
        assertEquals("New version: " + VERSION_NAME, text(check, R.id.currentVersion));
        // The release notes are shown one item per line.
        assertEquals("Faster start\nSafer", text(check, R.id.newDesc));
        assertEquals("Download now", text(check, R.id.download));
        assertTrue(check.findViewById(R.id.cancel).isShown());
        // A check also reports an OTA Update event with action=check, which appears in the log.
        assertTrue(logged("report OTA Update {action=check}"));

        click(check.findViewById(R.id.download));
        Intent download = shadowOf(check).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1/pkg", download.getStringExtra(DownloadActivity.DOWNLOAD_URL));
        // The size extra is a long equal to the package length in the answer, here 1000.
        assertEquals(pkg.length, download.getLongExtra(DownloadActivity.DOWNLOAD_SIZE, 0));
        assertEquals(VERSION_NAME, download.getStringExtra(DownloadActivity.DOWNLOAD_VERSION_NAME));
    }

    @Test
    public void upToDateDeletesTheStoredPackageAndCancelCloses() throws Exception {
        // A stored package that the up-to-date answer must remove.
        savePackage(pkg);
        // Version 205 equals the device's own, so nothing is newer.
        server.enqueue(new MockResponse().setBody(answer(205, false, "http://127.0.0.1/pkg", pkg)));
        CheckUpgradeActivity check = Robolectric.buildActivity(CheckUpgradeActivity.class).setup().get();

        // Deleting the package is the first visible effect, so the test waits on it before
        // checking the text.
        waitFor(() -> !OTA_FILE.exists());
        assertEquals(app.getString(R.string.ota_latest_tip), text(check, R.id.currentVersion));
        // The download button becomes Cancel, which finishes the screen without starting anything.
        assertEquals("Cancel", text(check, R.id.download));
        click(check.findViewById(R.id.download));
        assertTrue(check.isFinishing());
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionWithoutAPackageSaysUpToDateAndTheButtonCloses() throws Exception {
        // 206 is newer, but an empty package URL makes the screen report it as up to date.
        server.enqueue(new MockResponse().setBody(answer(206, false, "", pkg)));
        CheckUpgradeActivity check = Robolectric.buildActivity(CheckUpgradeActivity.class).setup().get();

        waitFor(() -> check.findViewById(R.id.download).isShown());
        assertEquals(app.getString(R.string.ota_latest_tip), text(check, R.id.currentVersion));
        click(check.findViewById(R.id.download));
        assertTrue(check.isFinishing());
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void failedCheckOffersTryAgainWhichChecksAgain() throws Exception {
        // Two answers queued in order: the first check gets a 500, and the retry gets the new
        // version.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(answer(206, false, "http://127.0.0.1/pkg", pkg)));
        CheckUpgradeActivity check = Robolectric.buildActivity(CheckUpgradeActivity.class).setup().get();

        waitFor(() -> check.findViewById(R.id.tryAgain).isShown());
        assertEquals(app.getString(R.string.ota_check_fail), text(check, R.id.currentVersion));
        assertTrue(check.findViewById(R.id.cancel).isShown());
        click(check.findViewById(R.id.tryAgain));
        waitFor(() -> check.findViewById(R.id.download).isShown());
        assertEquals("New version: " + VERSION_NAME, text(check, R.id.currentVersion));
        // Exactly two requests show that Try again sent a new check.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void gmsCheckSendsItsVersionAndGrowsTheFocusedButton() throws Exception {
        ActivityInfo info = app.getPackageManager().getActivityInfo(
                new android.content.ComponentName(app, CheckUpgradeActivityGMS.class), PackageManager.GET_META_DATA);
        // The manifest entry must be exported so the screen can be opened from outside the app.
        assertTrue(info.exported);
        // Here the request carries 100205, so an answer of 100206 is one version newer.
        server.enqueue(new MockResponse().setBody(answer(100206, false, "http://127.0.0.1/pkg", pkg)));
        CheckUpgradeActivityGMS check = Robolectric.buildActivity(CheckUpgradeActivityGMS.class).setup().get();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getBody().readUtf8().contains("\"rom_version\":100205"));
        waitFor(() -> check.findViewById(R.id.download).isShown());
        assertEquals("Download now", text(check, R.id.download));
        Button download = check.findViewById(R.id.download);
        // requestFocusFromTouch gives the button focus even in touch mode, which triggers the
        // focus handling that resizes it.
        download.requestFocusFromTouch();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) download.getLayoutParams();
        // When focused, the download button measures 310 by 60.
        assertEquals(310, params.width);
        assertEquals(60, params.height);
        check.findViewById(R.id.cancel).requestFocusFromTouch();
        // Moving focus to cancel shrinks the download button back to 290 wide.
        assertEquals(290, ((RelativeLayout.LayoutParams) download.getLayoutParams()).width);
    }
}
