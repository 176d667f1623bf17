/*
 * Runs the plug-in end to end on a test server in a temporary directory. Each test joins players,
 * sets the clock and sends console lines for beds, sleep, waiting and UI forms, then checks the
 * chat, UI and status output that gets printed. Standard output is swapped for a buffer before
 * each server starts and restored after it stops, and run empties that buffer first, so each call
 * returns only what its own commands printed.
 */
package com.example.earlysleep;

import com.hypixel.hytale.server.core.HytaleServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs the plug-in as the stand-in server loads it, through the server's console commands. */
class EarlySleepPluginTest {
    /**
     * A valid form: sleep at 20:30, wake at 07:00, a fixed threshold of 2, load message on and
     * wake effects off. After applying it, the file holds sleepStart=20.5, sleepThreshold=2 and
     * sleepEffectsEnabled=false.
     */
    private static final String GOOD_FORM = " Action=Apply @SleepTime=20:30 @WakeTime=7 @ThresholdMode=fixed @FixedAmount=2"
            + " @Percentage=50 @AutomaticDelay=true @ManualDelay=3200 @LoadMessage=true @WakeEffects=false";
    private static final String SKIP = "[EarlySleep] Enough players slept";

    @TempDir
    Path dir;
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private HytaleServer server;

    @BeforeEach
    void startServer() throws Exception {
        System.setOut(new PrintStream(output, true));
        server = new HytaleServer(dir);
    }

    @AfterEach
    void stopServer() {
        server.stop();
        System.setOut(console);
    }

    /** Runs the console lines and gives what they printed. */
    private String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.command(line);
        }
        return output.toString();
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so the number of pieces minus one is the count;
        // e.g. "ab ab" split on "ab" gives "", " " and "", so 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void enoughSleepersSkipTheNight() {
        run("join Alice", "join Bob", "join Carol", "time 22:00");
        String progress = run("slumber Alice", "wait 400");
        // Three players online at 50% need (3 * 50 + 99) / 100 = 2 sleepers, and each of the three
        // players gets the progress line.
        assertEquals(3, count(progress, "1/2 players sleeping. Still awake: Bob, Carol"));

        // A second after Bob gets into bed the clock is still at 22:00; three seconds later the
        // night is skipped to 06:00.
        String underDelay = run("bed Bob", "wait 1000", "status");
        assertTrue(underDelay.contains("T22:00"));
        String skipped = run("wait 3000", "status");
        assertEquals(3, count(skipped, SKIP));
        assertTrue(skipped.contains("T06:00"));
        // Sleepers wake healed and buffed and off any mount, and no one is left nodding off or in
        // slumber.
        assertTrue(skipped.contains("Bob: FullyAwake, health 100.0, effects {EarlySleep_WellRested="));
        assertTrue(skipped.contains("mount none"));
        assertFalse(skipped.contains("NoddingOff") || skipped.contains("Slumber"));
    }

    @Test
    void lonePlayerSkipsSilentlyAndOnlyAtNight() {
        run("join Alice");
        // At noon, outside the default 21:00 to 06:00 window, one sleeping player leaves the clock
        // unchanged.
        assertTrue(run("time 12:00", "slumber Alice", "wait 400", "status").contains("T12:00"));
        // At 22:00 one sleeper is enough, and the skip sends no chat line.
        String night = run("time 22:00", "wait 400", "status");
        assertTrue(night.contains("T06:00"));
        assertFalse(night.contains("[chat"));
    }

    @Test
    void engineSlumberIsAnnouncedOnce() {
        run("join Alice", "join Bob", "join Carol", "time 22:00", "slumber Alice", "wait 400");
        // Once the server's own slumber starts, each of the three players gets the skip notice
        // once, and the clock stays at 22:00.
        String announced = run("engine-slumber on", "wait 600", "status");
        assertEquals(3, count(announced, SKIP));
        assertTrue(announced.contains("T22:00"));
    }

    @Test
    void wakingInTheMorningHealsAndBuffs() {
        run("join Alice", "join Bob", "join Carol", "hurt Alice 40", "hurt Bob 40", "hurt Carol 40", "time 22:00");
        // Waking at night without a skip brings no effects, so Carol keeps 60 health after taking
        // 40 damage.
        String upAtNight = run("slumber Carol", "wait 400", "wake Carol", "wait 400", "status");
        assertTrue(upAtNight.contains("Carol: FullyAwake, health 60.0, effects {}"));

        // Alice and Bob make up the 2 of 3 needed; only they are healed and buffed.
        String skipped = run("bed Alice", "bed Bob", "wait 300", "slumber Alice", "slumber Bob", "wait 500", "status");
        assertTrue(skipped.contains("Alice: FullyAwake, health 100.0, effects {EarlySleep_WellRested="));
        assertTrue(skipped.contains("Bob: FullyAwake, health 100.0, effects {EarlySleep_WellRested="));
        assertTrue(skipped.contains("Carol: FullyAwake, health 60.0, effects {}"));

        String morning = run("time 06:30", "slumber Carol", "wait 400", "wake Carol", "wait 400", "status");
        assertTrue(morning.contains("Carol: FullyAwake, health 100.0, effects {EarlySleep_WellRested="));
    }

    @Test
    void turnedOffEffectsGiveNothing() {
        run("join Alice admin", "join Bob", "hurt Alice 40", "cmd Alice earlysleep", "ui Alice" + GOOD_FORM, "time 22:00");
        String skipped = run("bed Alice", "wait 300", "slumber Alice", "slumber Bob", "wait 500", "status");
        // GOOD_FORM moved wake-up to 07:00 and turned effects off, so the skip leaves Alice hurt
        // and without the buff.
        assertTrue(skipped.contains("T07:00"));
        assertTrue(skipped.contains("Alice: FullyAwake, health 60.0, effects {}"));
    }

    @Test
    void settingsPageSavesGoodValues() throws Exception {
        run("join Alice admin", "join Bob admin", "join Carol");
        assertTrue(run("cmd Carol earlysleep").contains("[chat Carol] You do not have permission"));
        String form = run("cmd Alice earlysleep", "cmd Bob earlysleep");
        assertTrue(form.contains("[ui Alice] set #SleepTime.Value = 21:00"));
        assertTrue(form.contains("[ui Alice] set #WorldOverview.Text = default: 2 of 3 players must sleep"));
        assertTrue(run("ui Alice Action=ThresholdModeChanged @ThresholdMode=fixed")
                .contains("[ui Alice] set #FixedAmountControls.Visible = true"));

        String saved = run("ui Alice" + GOOD_FORM, "status");
        assertTrue(saved.contains("[ui Alice] set #SuccessSummary.Visible = true"));
        assertTrue(saved.contains("engine sleep window [20.5, 7.0]"));
        String file = Files.readString(dir.resolve("mods/EarlySleep/config.properties"));
        assertTrue(file.contains("sleepStart=20.5") && file.contains("sleepThreshold=2") && file.contains("sleepEffectsEnabled=false"));
        assertTrue(run("wait 3200").contains("[ui Alice] set #SuccessSummary.Visible = false"));

        // Bob's page opened before Alice saved, so it holds the old revision: its apply is
        // reported as stale and the file keeps sleepStart=20.5.
        assertTrue(run("ui Bob Action=Apply @SleepTime=23 @WakeTime=5 @ThresholdMode=percentage @Percentage=100 @AutomaticDelay=true")
                .contains("Settings changed while this panel was open"));
        assertTrue(Files.readString(dir.resolve("mods/EarlySleep/config.properties")).contains("sleepStart=20.5"));
        assertTrue(run("ui Bob Action=Cancel").contains("[ui Bob] closed"));
    }

    @Test
    void settingsPageRejectsBadValues() throws Exception {
        run("join Alice admin", "cmd Alice earlysleep");
        // An empty sleep time and a manual delay of 5000, above the 3200 limit, each show their
        // own error. The valid wake time shows none, and the file keeps sleepStart=21.0.
        String rejected = run("ui Alice Action=Apply @SleepTime= @WakeTime=7 @ThresholdMode=percentage @Percentage=50"
                + " @AutomaticDelay=false @ManualDelay=5000 @LoadMessage=true @WakeEffects=true");
        assertTrue(rejected.contains("[ui Alice] set #SleepTimeError.Visible = true"));
        assertTrue(rejected.contains("[ui Alice] set #DelayError.Text = Delay must be between 0 and 3200 ms."));
        assertTrue(rejected.contains("[ui Alice] set #WakeTimeError.Visible = false"));
        assertTrue(Files.readString(dir.resolve("mods/EarlySleep/config.properties")).contains("sleepStart=21.0"));
    }

    @Test
    void joiningPlayersGetTheRulesWhileTurnedOn() {
        // The defaults 21.0, 6.0 and 50% read as 21:00, 06:00 and "50% of players".
        assertTrue(run("join Alice admin").contains(
                "[chat Alice] [EarlySleep] Sleep from 21:00 to 06:00: 50% of players must sleep to skip the night."));
        String off = GOOD_FORM.replace("@LoadMessage=true", "@LoadMessage=false");
        run("cmd Alice earlysleep", "ui Alice" + off);
        assertFalse(run("join Carol").contains("[chat Carol]"));
    }
}
