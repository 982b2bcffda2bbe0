/*
 * Tests check that MLog writes to both logcat and the daily log file in MLog.dir. They also cover
 * the JSON, XML, throwable and format-argument helpers, and LogChecker's clean-up and upload copy.
 * The file is written after the log call returns, so tests poll todaysLog through waitFor before
 * asserting on it. Each line carries the tag in square brackets, and file lines add a millisecond
 * timestamp and an I/OTA marker.
 */
package com.dortevex.base;

import static com.dortevex.ota.OtaTestSupport.logged;
import static com.dortevex.ota.OtaTestSupport.waitFor;
import static org.junit.Assert.*;

import com.dortevex.base.log.LogChecker;
import com.dortevex.base.log.MLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MLog and LogChecker, after the app has set them up. */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

    /**
     * Resolved once when the test object is built, from MLog's folder and its name for today's
     * file.
     */
    private final File today = new File(MLog.dir(), MLog.today_log_file());

    private String todaysLog() {
        try {
            // Returns an empty string while the file is absent, so a waitFor poll keeps waiting
            // instead of failing; a read error becomes an assertion failure.
            return today.exists() ? new String(Files.readAllBytes(today.toPath())) : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void logsGoToLogcatAndTodaysFile() throws Exception {
        // nanoTime makes the text unique, so a match cannot come from an earlier line already in
        // the same file.
        String unique = "written " + System.nanoTime();
        MLog.i("LogTest", unique);
        assertTrue(logged("[LogTest] " + unique));
        waitFor(() -> todaysLog().contains(unique));
        // The pattern is a yyyy-MM-dd HH:mm:ss.SSS stamp, then I/OTA, then the bracketed tag and
        // the message.
        assertTrue(todaysLog().matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} I/OTA: .*\\[LogTest\\] " + unique + ".*"));
    }

    @Test
    public void formatsJsonXmlThrowablesAndArguments() {
        MLog.json("LogTest", "{\"key\":1}");
        // The JSON is pretty-printed with a four-space indent, and every line is prefixed by seven
        // tabs.
        assertTrue(logged("\t\t\t\t\t\t\t{\n\t\t\t\t\t\t\t    \"key\": 1\n\t\t\t\t\t\t\t}"));
        MLog.xml("LogTest", "<a><b>1</b></a>");
        assertTrue(logged("\n\t\t\t\t\t\t\t    <b>1</b>\n"));
        MLog.e("LogTest", "failed", new IllegalStateException("boom"));
        assertTrue(logged("failed\n\t\t\t\t\t\t\tjava.lang.IllegalStateException: boom"));
        MLog.d("LogTest", "%s has %d", "list", 3);
        assertTrue(logged("[LogTest] list has 3"));
    }

    @Test
    public void checkDeleteKeepsTodaysItsBackupAndYesterdaysLog() throws Exception {
        // The first three names must survive (today's file, its .bak and yesterday's file), while
        // the two older names must be deleted.
        String[] names = {MLog.today_log_file(), MLog.today_log_file() + ".bak", MLog.yesterday_log_file(), "2020-01-01", "2020-01-02"};
        for (String name : names) {
            new File(MLog.dir(), name).createNewFile();
        }
        LogChecker.check_delete();
        Set<String> left = new HashSet<>(Arrays.asList(new File(MLog.dir()).list()));
        // subList(0, 3) picks the three kept names; any other file left in the folder would fail
        // the set comparison.
        assertEquals(new HashSet<>(Arrays.asList(names).subList(0, 3)), left);
    }

    @Test
    public void checkUploadCopiesTodaysLog() throws Exception {
        MLog.i("LogTest", "to upload");
        waitFor(() -> todaysLog().contains("to upload"));
        LogChecker.check_upload();
        // The upload copy sits next to today's log, with .txt appended to the full file name.
        File copy = new File(today.getPath() + ".txt");
        assertTrue(new String(Files.readAllBytes(copy.toPath())).contains("to upload"));
    }
}
