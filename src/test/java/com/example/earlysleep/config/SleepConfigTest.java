/*
 * Unit tests for SleepConfig. They cover the sleep window with and without crossing midnight, the
 * sleeper count and the input checks, and how apply and load handle the stored revision, a failed
 * save and an existing file.
 */
package com.example.earlysleep.config;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SleepConfigTest {
    @TempDir
    Path dir;

    /**
     * A new config is at revision 0, so apply with 0 takes the settings and writes them to the
     * temporary file.
     */
    private SleepConfig configWith(double sleepStart, double wakeUpTime, String threshold) {
        SleepConfig config = new SleepConfig(dir.resolve("config.properties"));
        config.apply(0L, new SleepConfig.Settings(sleepStart, wakeUpTime, threshold, -1L, true, true));
        return config;
    }

    @Test
    void sleepWindowMayCrossMidnight() {
        SleepConfig overnight = configWith(21.0D, 6.0D, "50%");
        assertTrue(overnight.isWithinSleepWindow(22.0D));
        assertTrue(overnight.isWithinSleepWindow(3.0D));
        // The end of the window is exclusive: 06:00 already counts as wake-up time.
        assertFalse(overnight.isWithinSleepWindow(6.0D));
        assertFalse(overnight.isWithinSleepWindow(12.0D));
        assertTrue(overnight.hasReachedWakeUpTime(6.5D));
        assertFalse(overnight.hasReachedWakeUpTime(23.0D));

        // When the start is the earlier hour, the window stays inside one day, so 22:00 falls
        // outside it.
        SleepConfig sameDay = configWith(1.0D, 5.0D, "50%");
        assertTrue(sameDay.isWithinSleepWindow(2.0D));
        assertFalse(sameDay.isWithinSleepWindow(22.0D));
    }

    @Test
    void requiredSleepersFollowTheThreshold() {
        // (3 * 50 + 99) / 100 = 2; a fixed 5 is capped at the 3 players online; 0% needs no one.
        assertEquals(2, configWith(21.0D, 6.0D, "50%").requiredSleepers(3));
        assertEquals(0, configWith(21.0D, 6.0D, "0%").requiredSleepers(3));
        assertEquals(3, configWith(21.0D, 6.0D, "5").requiredSleepers(3));
        assertEquals(2, configWith(21.0D, 6.0D, "2").requiredSleepers(3));

        assertTrue(SleepConfig.isValidThreshold("0%"));
        assertTrue(SleepConfig.isValidThreshold("100%"));
        assertTrue(SleepConfig.isValidThreshold("1"));
        assertFalse(SleepConfig.isValidThreshold("101%"));
        // A count of 0 fails the minimum of 1, and "1.5" fails the digits-only pattern.
        assertFalse(SleepConfig.isValidThreshold("0"));
        assertFalse(SleepConfig.isValidThreshold("1.5"));
        assertTrue(SleepConfig.isValidManualDelay(0L));
        assertTrue(SleepConfig.isValidManualDelay(3200L));
        assertFalse(SleepConfig.isValidManualDelay(3201L));
        assertFalse(SleepConfig.isValidManualDelay(-1L));
    }

    @Test
    void staleApplyChangesNothing() throws Exception {
        SleepConfig config = new SleepConfig(dir.resolve("config.properties"));
        // With no file present, load writes the defaults and raises the revision, so old holds the
        // revision after loading.
        config.load();
        SleepConfig.Snapshot old = config.snapshot();
        SleepConfig.Settings first = new SleepConfig.Settings(20.0D, 7.0D, "3", 1000L, false, false);
        assertEquals(SleepConfig.ApplyResult.APPLIED, config.apply(old.revision(), first));

        SleepConfig.Settings second = new SleepConfig.Settings(22.0D, 8.0D, "10%", -1L, true, true);
        // The first apply raised the revision, so reusing old's revision is stale: the settings,
        // the public field and the file all keep the first values.
        assertEquals(SleepConfig.ApplyResult.STALE, config.apply(old.revision(), second));
        assertEquals(first, config.snapshot().settings());
        assertEquals(20.0D, config.sleepStart);
        assertTrue(Files.readString(dir.resolve("config.properties")).contains("sleepThreshold=3"));
    }

    @Test
    void failedSaveKeepsTheValues() throws Exception {
        // A plain file where the parent directory should be makes directory creation fail, so save
        // throws.
        Files.writeString(dir.resolve("blocker"), "a file where the data directory should be");
        SleepConfig config = new SleepConfig(dir.resolve("blocker").resolve("config.properties"));
        SleepConfig.Settings before = config.snapshot().settings();
        SleepConfig.Settings changed = new SleepConfig.Settings(20.0D, 7.0D, "3", 1000L, false, false);
        assertEquals(SleepConfig.ApplyResult.SAVE_FAILED, config.apply(config.snapshot().revision(), changed));
        assertEquals(before, config.snapshot().settings());
        // The public sleepDelay field also keeps the default -1, because set runs only after a
        // save succeeds.
        assertEquals(-1L, config.sleepDelay);
    }

    @Test
    void loadReadsAnExistingFile() throws Exception {
        // Every key is present, so no value falls back to its default.
        Files.writeString(dir.resolve("config.properties"), "sleepStart=22.5\nwakeUpTime=5.0\nsleepThreshold=2\n"
                + "sleepDelay=1500\nloadMessageEnabled=false\nsleepEffectsEnabled=false\n");
        SleepConfig config = new SleepConfig(dir.resolve("config.properties"));
        config.load();
        assertEquals(new SleepConfig.Settings(22.5D, 5.0D, "2", 1500L, false, false), config.snapshot().settings());
        assertEquals(22.5D, config.sleepStart);
        assertFalse(config.sleepEffectsEnabled);
    }
}
