/*
 * Checks three helpers: ISO 8601 formatting under several default time zones, number parsing in a
 * German locale, and the logger and uncaught-exception handler writing to sdcard/Cabislog.txt. The
 * default zone is captured when the test object is made and restored after each test, and the log
 * file is deleted, so no test leaks into the next.
 */
package com.cyrolio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvora.FRUtilities.DateFunctions;
import com.galvora.FRUtilities.LocaleUtilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * JUnit builds a new instance for each test, so this holds the zone as it was before that
     * test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final File log = new File("sdcard/Cabislog.txt");

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        log.delete();
    }

    @Test
    public void datesCarryTheirZoneOffset() {
        // The formatter follows whatever default zone is set at the call, so one instant gives
        // 10:00 at +0000, 15:30 at +0530 and 06:00 at -0400.
        Date date = new Date(1781776800000L); // 2026-06-18T10:00:00Z
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("2026-06-18T10:00:00.000+0000", DateFunctions.toISO8601(date));
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals("2026-06-18T15:30:00.000+0530", DateFunctions.toISO8601(date));
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        assertEquals("2026-06-18T06:00:00.000-0400", DateFunctions.toISO8601(date));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void numbersAreReadInTheDeviceLocale() {
        // With German settings a dot groups thousands and a comma marks the decimal, so "1.234,5"
        // reads as 1234.5, and unparsable text gives 0.
        assertEquals(1234.5, LocaleUtilities.parseDouble("1.234,5", RuntimeEnvironment.getApplication()), 0);
        assertEquals(0, LocaleUtilities.parseDouble("n/a", RuntimeEnvironment.getApplication()), 0);
    }

    @Test
    public void exceptionsAreLoggedWithTheFramesOfTheirCause() throws Exception {
        // Creates the relative sdcard folder that the log file sits in.
        log.getParentFile().mkdirs();
        Exception cause = new IllegalStateException("inner");
        CyrolioLogger.getLogger().logException(new RuntimeException("outer", cause));
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.contains(": Message: outer"));
        assertTrue(text.contains("Method: exceptionsAreLoggedWithTheFramesOfTheirCause"));

        try {
            // With a message, the handler logs the crash and then throws a CyrolioException
            // carrying that message.
            new CyrolioExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
            fail();
        } catch (CyrolioException e) {
            assertEquals("crash", e.getMessage());
        }
        // With a null message it returns normally, and the log shows "Message: null".
        new CyrolioExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
        text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.contains(": Message: crash"));
        assertTrue(text.contains(": Message: null"));
    }
}
