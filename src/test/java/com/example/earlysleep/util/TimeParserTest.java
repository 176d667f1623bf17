/*
 * Checks TimeParser's parsing, formatting and next-occurrence rules against fixed date-times.
 */
package com.example.earlysleep.util;

import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TimeParserTest {
    @Test
    void parsesAndFormatsClockTimes() {
        assertEquals(21.5D, TimeParser.parseTimeToDouble("21:30"));
        assertEquals(7.0D, TimeParser.parseTimeToDouble("7"));
        // Empty text and "abc" fail the pattern, "24" fails the hour limit and "7:75" fails the
        // minute limit; each gives a negative result.
        for (String invalid : new String[] {"", "24", "7:75", "abc"}) {
            assertTrue(TimeParser.parseTimeToDouble(invalid) < 0.0D, invalid);
        }
        assertEquals("06:30", TimeParser.formatTime(6.5D));
        // 23:59 parses to 23 + 59/60, which rounds to 1439 minutes and formats back as "23:59".
        assertEquals("23:59", TimeParser.formatTime(TimeParser.parseTimeToDouble("23:59")));
        assertEquals(6.75D, TimeParser.hourOfDay(LocalDateTime.of(2026, 1, 1, 6, 45)));
    }

    @Test
    void nextOccurrenceIsTodayOrTomorrow() {
        LocalDateTime night = LocalDateTime.of(2026, 1, 1, 22, 0);
        assertEquals(LocalDateTime.of(2026, 1, 2, 6, 0), TimeParser.nextOccurrence(night, 6.0D));
        assertEquals(LocalDateTime.of(2026, 1, 1, 23, 30), TimeParser.nextOccurrence(night, 23.5D));
        // An hour equal to now is not after it, so the next day's 22:00 is returned.
        assertEquals(LocalDateTime.of(2026, 1, 2, 22, 0), TimeParser.nextOccurrence(night, 22.0D));
    }
}
