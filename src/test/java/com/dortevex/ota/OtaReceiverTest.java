package com.dortevex.ota;

import static com.dortevex.ota.OtaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dortevex.ota.event.NewVersionEvent;
import com.dortevex.ota.event.PowerEvent;
import com.dortevex.ota.logic.OtaReceiver;
import com.dortevex.ota.logic.PowerStatusManager;
import com.dortevex.ota.ui.ForceUpdateActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The broadcasts that the launcher and the system send. */
@RunWith(RobolectricTestRunner.class)
public class OtaReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] pkg = randomPackage(5000);
    private final List<Object> events = new ArrayList<>();
    private MockWebServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        freshStart();
        server = server();
        url = server.url("/packages/NBUI_M1").toString();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        deletePackage();
    }

    @Subscribe
    public void onNewVersion(NewVersionEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onPower(PowerEvent event) {
        events.add(event);
    }

    private void checkInBackground(String answer) throws InterruptedException {
        server.setDispatcher(dispatcher(answer, pkg, false));
        send(new Intent(OtaReceiver.OTA_STATUS_CHANGED).putExtra("action", "check_new_version"));
    }

    private void send(Intent intent) throws InterruptedException {
        app.sendBroadcast(intent);
        waitFor(() -> true);
    }

    private boolean launcherTold() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.dortevex.launcher.ota".equals(intent.getAction()) && "com.dortevex.launcher".equals(intent.getPackage())
                    && "new".equals(intent.getStringExtra("action"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void noNewerVersionDeletesTheStoredPackage() throws Exception {
        savePackage(pkg);
        checkInBackground(answer(205, false, url, pkg));
        waitFor(() -> !OTA_FILE.exists());
        assertTrue(events.isEmpty());
        assertFalse(launcherTold());
    }

    @Test
    public void newerVersionIsPostedAndTheLauncherTold() throws Exception {
        checkInBackground(answer(206, false, url, pkg));
        waitFor(this::launcherTold);
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof NewVersionEvent);
        Thread.sleep(300);
        assertEquals(1, server.getRequestCount());
        assertFalse(OTA_FILE.exists());
    }

    @Test
    public void forcedUpdateWithItsPackageThereOpensTheForcedUpdateScreen() throws Exception {
        savePackage(pkg);
        checkInBackground(answer(206, true, url, pkg));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ForceUpdateActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void forcedUpdateWithoutItsPackageDownloadsItAtOnce() throws Exception {
        checkInBackground(answer(206, true, url, pkg));
        waitFor(() -> MD5Util.checkMD5(md5(pkg), OTA_FILE));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void batteryStatusFeedsThePowerStatus() throws Exception {
        send(new Intent(OtaReceiver.OTA_STATUS_CHANGED).putExtra("action", "update_battery_status")
                .putExtra("battery_level", 15).putExtra("is_power_connected", true));
        assertEquals(15, PowerStatusManager.getInstance().getPowerLevel());
        assertTrue(PowerStatusManager.getInstance().isPowerConnected());

        PowerStatusManager.getInstance().sendPowerEvent(PowerEvent.BATTERY_CHANGED_TYPE);
        assertEquals(PowerEvent.BATTERY_CHANGED_TYPE, ((PowerEvent) events.get(0)).mPowerType);
    }

    @Test
    public void testModeSendsTheTestRomNameInLaterChecks() throws Exception {
        send(new Intent(OtaReceiver.OTA_MODE_CHANGED).putExtra("ota_test_mode", true));
        checkInBackground(answer(206, false, url, pkg));
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().contains("\"rom_name\":\"NBUI_M1_TEST\""));

        send(new Intent(OtaReceiver.OTA_MODE_CHANGED).putExtra("ota_test_mode", false));
        send(new Intent(OtaReceiver.OTA_STATUS_CHANGED).putExtra("action", "check_new_version"));
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().contains("\"rom_name\":\"NBUI_M1\""));
    }
}
