package com.example.earlysleep.config;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The plug-in's settings, kept in a properties file. Changes go through {@link #apply}, which only
 * writes while the caller saw the latest revision.
 */
public class SleepConfig {
    public enum ApplyResult { APPLIED, STALE, SAVE_FAILED }

    /** Hours are doubles, e.g. 21.5 for 21:30. A delay of -1 means automatic. */
    public record Settings(double sleepStart, double wakeUpTime, String sleepThreshold, long sleepDelay,
                           boolean loadMessageEnabled, boolean sleepEffectsEnabled) {
    }

    public record Snapshot(long revision, Settings settings) {
    }

    private static final Settings DEFAULTS = new Settings(21.0D, 6.0D, "50%", -1L, true, true);
    private static final long MAX_MANUAL_DELAY = 3200L;

    private final Path file;
    private long revision;
    private volatile Settings settings;
    public volatile double sleepStart;
    public volatile double wakeUpTime;
    public volatile long sleepDelay;
    public volatile boolean sleepEffectsEnabled;

    public SleepConfig(Path file) {
        this.file = file;
        set(DEFAULTS);
    }

    /** Reads the file, or writes the defaults when there is none. */
    public synchronized void load() {
        try {
            if (Files.notExists(file)) {
                save(DEFAULTS);
                set(DEFAULTS);
            } else {
                Properties properties = new Properties();
                try (Reader reader = Files.newBufferedReader(file)) {
                    properties.load(reader);
                }
                set(new Settings(
                        Double.parseDouble(properties.getProperty("sleepStart", String.valueOf(DEFAULTS.sleepStart()))),
                        Double.parseDouble(properties.getProperty("wakeUpTime", String.valueOf(DEFAULTS.wakeUpTime()))),
                        properties.getProperty("sleepThreshold", DEFAULTS.sleepThreshold()),
                        Long.parseLong(properties.getProperty("sleepDelay", String.valueOf(DEFAULTS.sleepDelay()))),
                        Boolean.parseBoolean(properties.getProperty("loadMessageEnabled", String.valueOf(DEFAULTS.loadMessageEnabled()))),
                        Boolean.parseBoolean(properties.getProperty("sleepEffectsEnabled", String.valueOf(DEFAULTS.sleepEffectsEnabled())))));
            }
            revision++;
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load " + file, e);
        }
    }

    public synchronized Snapshot snapshot() {
        return new Snapshot(revision, settings);
    }

    /** Saves and takes the settings if the config is still at the given revision. */
    public synchronized ApplyResult apply(long expectedRevision, Settings newSettings) {
        if (expectedRevision != revision) return ApplyResult.STALE;
        try {
            save(newSettings);
        } catch (IOException e) {
            return ApplyResult.SAVE_FAILED;
        }
        set(newSettings);
        revision++;
        return ApplyResult.APPLIED;
    }

    private void set(Settings newSettings) {
        settings = newSettings;
        sleepStart = newSettings.sleepStart();
        wakeUpTime = newSettings.wakeUpTime();
        sleepDelay = newSettings.sleepDelay();
        sleepEffectsEnabled = newSettings.sleepEffectsEnabled();
    }

    private void save(Settings toSave) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("sleepStart", String.valueOf(toSave.sleepStart()));
        properties.setProperty("wakeUpTime", String.valueOf(toSave.wakeUpTime()));
        properties.setProperty("sleepThreshold", toSave.sleepThreshold());
        properties.setProperty("sleepDelay", String.valueOf(toSave.sleepDelay()));
        properties.setProperty("loadMessageEnabled", String.valueOf(toSave.loadMessageEnabled()));
        properties.setProperty("sleepEffectsEnabled", String.valueOf(toSave.sleepEffectsEnabled()));
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (Writer writer = Files.newBufferedWriter(file)) {
            properties.store(writer, "EarlySleep settings");
        }
    }

    /** True from sleepStart up to wakeUpTime, across midnight when the start is the later hour. */
    public boolean isWithinSleepWindow(double hour) {
        if (sleepStart <= wakeUpTime) {
            return hour >= sleepStart && hour < wakeUpTime;
        }
        return hour >= sleepStart || hour < wakeUpTime;
    }

    /** True from the wake-up hour until the sleep window opens again. */
    public boolean hasReachedWakeUpTime(double hour) {
        return !isWithinSleepWindow(hour);
    }

    /** A percentage of the online players rounded up, or a fixed count but no more than are online. */
    public int requiredSleepers(int online) {
        String threshold = settings.sleepThreshold();
        if (threshold.endsWith("%")) {
            int percent = Integer.parseInt(threshold.substring(0, threshold.length() - 1));
            return (online * percent + 99) / 100;
        }
        return Math.min(Integer.parseInt(threshold), online);
    }

    /** "N%" with N from 0 to 100, or a whole player count from 1. */
    public static boolean isValidThreshold(String threshold) {
        boolean percentage = threshold.endsWith("%");
        String number = percentage ? threshold.substring(0, threshold.length() - 1) : threshold;
        if (!number.matches("\\d{1,9}")) return false;
        int value = Integer.parseInt(number);
        return percentage ? value <= 100 : value >= 1;
    }

    public static boolean isValidManualDelay(long delay) {
        return delay >= 0L && delay <= MAX_MANUAL_DELAY;
    }
}
