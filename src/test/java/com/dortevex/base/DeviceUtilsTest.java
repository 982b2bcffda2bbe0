/*
 * Tests cover CommonUtils and AppUtil using real folders on the host and Robolectric shadows. They
 * check USB detection from folders under CommonUtils.USB_PARENT_PATH, the engineering and OTA-test
 * marker files, the picture and extension helpers, values read from system properties, and network
 * availability. Each test creates the folders or files it needs, and tearDown deletes them
 * afterwards so nothing carries over into the next test. Under the same parent, 7E57-0A1B is
 * reported as a USB device while emulated-test is not.
 */
package com.dortevex.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dortevex.ota.logic.CommonUtils;
import com.dortevex.ota.rxdownload.utils.AppUtil;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** The device and USB helpers, on the folders that the device mounts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private final File usbRoot = new File(CommonUtils.USB_PARENT_PATH);
    /**
     * Recorded when the test object is built, so tearDown removes the USB parent only if the test
     * created it and leaves an existing folder on the host alone.
     */
    private final boolean usbRootWasThere = usbRoot.exists();
    private final File usb = new File(usbRoot, "7E57-0A1B");
    private final File notUsb = new File(usbRoot, "emulated-test");
    /**
     * Marker file inside the mounted volume; its presence alone switches isEngineeringMode from
     * false to true.
     */
    private final File engineering = new File(usb, "Nebula_M1/20121220");
    private final File otaTest = new File("/data/ota_package/20121220");

    @After
    public void tearDown() {
        // The order matters because File.delete fails on a folder that is not empty: the marker
        // goes first, then its parent, then the volume folder. For otaTest only the file is
        // removed, not its parent folder.
        for (File file : new File[] {engineering, engineering.getParentFile(), usb, notUsb, otaTest}) {
            file.delete();
        }
        if (!usbRootWasThere) {
            usbRoot.delete();
        }
    }

    @Test
    public void usbMountsAndTheEngineeringMarker() throws Exception {
        notUsb.mkdirs();
        // With only the non-USB folder present, every USB query reports nothing, and getUsbPath
        // gives an empty string rather than null.
        assertFalse(CommonUtils.checkUsbDevice());
        assertEquals("", CommonUtils.getUsbPath());
        assertTrue(CommonUtils.getUsbDevicesList().isEmpty());
        assertFalse(CommonUtils.isEngineeringMode());

        usb.mkdirs();
        assertTrue(CommonUtils.checkUsbDevice());
        assertEquals(usb.getPath(), CommonUtils.getUsbPath());
        // The list holds full paths, so one mounted volume gives a single entry equal to
        // usb.getPath().
        assertEquals(List.of(usb.getPath()), CommonUtils.getUsbDevicesList());
        // A mounted volume without the marker file is not enough for engineering mode.
        assertFalse(CommonUtils.isEngineeringMode());
        engineering.getParentFile().mkdirs();
        engineering.createNewFile();
        assertTrue(CommonUtils.isEngineeringMode());
    }

    @Test
    public void otaTestMarker() throws Exception {
        assertFalse(CommonUtils.isOtaTesMode());
        otaTest.getParentFile().mkdirs();
        otaTest.createNewFile();
        assertTrue(CommonUtils.isOtaTesMode());
    }

    @Test
    public void picturesExtensionsAndListing() throws Exception {
        // The check ignores case, so upper-case JPG still counts as a picture.
        assertTrue(CommonUtils.isPic("A.JPG"));
        assertFalse(CommonUtils.isPic("notes.txt"));
        // Only the text after the last dot counts, and it comes back lower-cased: x.tar.GZ gives
        // gz. A trailing dot or no dot gives an empty string.
        assertEquals("gz", CommonUtils.getExtension("x.tar.GZ"));
        assertEquals("", CommonUtils.getExtension("trailing."));
        assertEquals("", CommonUtils.getExtension("none"));

        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File picture = new File(dir, "a.png");
        picture.createNewFile();
        // A folder with a picture extension, which shows that isPic(File) rejects folders and that
        // listFiles leaves them out.
        new File(dir, "folder.png").mkdirs();
        assertTrue(CommonUtils.isPic(picture));
        assertFalse(CommonUtils.isPic(new File(dir, "folder.png")));
        List<String> pictures = CommonUtils.listFiles(dir, CommonUtils::isPic);
        assertEquals(List.of(picture.getAbsolutePath()), pictures);
        // A missing folder yields an empty list, even with a null filter.
        assertTrue(CommonUtils.listFiles(new File(dir, "missing"), null).isEmpty());
    }

    @Test
    public void firmwareVersionAndDeviceNameFromSystemProperties() {
        ShadowSystemProperties.override("ro.product.version", "V1.0.3");
        ShadowSystemProperties.override("ro.product.brand", "Nebula");
        ShadowSystemProperties.override("ro.product.name", "D2311");
        assertEquals("V1.0.3", CommonUtils.getFirmwareVersion());
        // The device name joins ro.product.brand and ro.product.name with an underscore, as the
        // expected value shows.
        assertEquals("Nebula_D2311", CommonUtils.getDeviceName());
    }

    @Test
    public void networkAvailabilityAndBaseUrl() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(AppUtil.isNetworkAvailable(app));
        // Clearing the shadowed active network makes isNetworkAvailable report false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AppUtil.isNetworkAvailable(app));

        // The result keeps everything up to the first slash after the host: the scheme's double
        // slash is skipped, so the URL ends at port 8765 plus a slash. Without a scheme,
        // files.example/a/b.zip keeps files.example/.
        assertEquals("http://ota.example:8765/", AppUtil.getBasUrl("http://ota.example:8765/packages/NBUI_M1"));
        assertEquals("files.example/", AppUtil.getBasUrl("files.example/a/b.zip"));
    }
}
