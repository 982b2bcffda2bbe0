package com.dortevex.ota;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dortevex.ota.logic.OtaManager;
import com.dortevex.ota.logic.PowerStatusManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.ShadowRecoverySystem;

/**
 * What the tests share: a fresh start of the app's singletons, the update server on the port of
 * the app's setting, its answers, and waiting for the app's background work.
 */
public class OtaTestSupport {

    public static final File OTA_FILE = new File("/data/ota_package/update_signed.zip");
    public static final String VERSION_NAME = "NBUI 2.0.6";

    /** Forgets what an earlier test left in the process, and its package. */
    public static void freshStart() throws Exception {
        restartApp();
        deletePackage();
        ShadowRecoverySystem.reset();
    }

    /** A new start of the app's process: its singletons go, the package and the storage stay. */
    public static void restartApp() throws Exception {
        setStatic(OtaManager.class, "instance", null);
        setStatic(OtaManager.class, "isDownloading", false);
        setStatic(OtaManager.class, "currentOtaFileMd5", "");
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(PowerStatusManager.class, "instance", null);
    }

    public static void deletePackage() {
        File[] inside = OTA_FILE.listFiles();
        if (inside != null) {
            for (File file : inside) {
                file.delete();
            }
        }
        OTA_FILE.delete();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The update server, where the app's setting ota_server_url points. */
    public static MockWebServer server() throws Exception {
        MockWebServer server = new MockWebServer();
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.ota_server_url));
        server.start(InetAddress.getByName(url.getHost()), url.getPort());
        return server;
    }

    /** Answers the check with {@code check} and serves {@code pkg}, from the byte that a Range asks for. */
    public static Dispatcher dispatcher(String check, byte[] pkg, boolean cutFirstDownload) {
        return new Dispatcher() {
            boolean cut = cutFirstDownload;

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/v1/")) {
                    return new MockResponse().setBody(check);
                }
                String range = request.getHeader("Range");
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
                MockResponse response = new MockResponse().setResponseCode(from > 0 ? 206 : 200)
                        .setBody(new Buffer().write(pkg, from, pkg.length - from))
                        .setBodyDelay(500, TimeUnit.MILLISECONDS);
                if (cut) {
                    cut = false;
                    response.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                }
                return response;
            }
        };
    }

    /** The server's answer to a check of the device's version, 205. */
    public static String answer(int romVersion, boolean force, String fileUrl, byte[] pkg) {
        return "{\"res_code\":1,\"current_version\":205,\"rom_version\":" + romVersion
                + ",\"force_upgrade\":" + force + ",\"version_name\":\"" + VERSION_NAME + "\""
                + ",\"version_desc\":\"Faster start\\\\nSafer\",\"patch_package\":{\"file_path\":\"" + fileUrl
                + "\",\"file_size\":" + pkg.length + ",\"file_md5\":\"" + md5(pkg) + "\"}}";
    }

    public static byte[] randomPackage(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    public static void savePackage(byte[] pkg) throws Exception {
        OTA_FILE.getParentFile().mkdirs();
        Files.write(OTA_FILE.toPath(), pkg);
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clicks as a person does; ButterKnife's debouncing takes the next click only once the main
     * looper has run after this one.
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The text of a view that is shown. */
    public static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(activity.getResources().getResourceEntryName(id) + " is hidden", view.isShown());
        return ((TextView) view).getText().toString();
    }

    /** Whether a message that holds the text went to logcat. */
    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
