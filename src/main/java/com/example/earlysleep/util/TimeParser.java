package com.example.earlysleep.util;

import java.time.LocalDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Converts between clock times and hours of the day as doubles, e.g. 21:30 and 21.5. */
public final class TimeParser {
    private static final Pattern TIME = Pattern.compile("(\\d{1,2})(?::(\\d{2}))?");

    private TimeParser() {
    }

    /** The hour of the day with its fraction, e.g. 06:45 gives 6.75. */
    public static double hourOfDay(LocalDateTime dateTime) {
        return dateTime.toLocalTime().toNanoOfDay() / 3_600_000_000_000.0D;
    }

    /** The first moment after now at the given hour, today or tomorrow. */
    public static LocalDateTime nextOccurrence(LocalDateTime now, double hour) {
        LocalDateTime today = now.toLocalDate().atStartOfDay().plusSeconds(Math.round(hour * 3600.0D));
        return today.isAfter(now) ? today : today.plusDays(1L);
    }

    /** Formats an hour as HH:mm, e.g. 6.5 gives "06:30". */
    public static String formatTime(double hour) {
        long minutes = Math.round(hour * 60.0D);
        return String.format("%02d:%02d", minutes / 60L % 24L, minutes % 60L);
    }

    /** Parses H, HH or HH:mm from 0:00 to 23:59 into hours, or gives -1 when the text is not such a time. */
    public static double parseTimeToDouble(String text) {
        Matcher matcher = TIME.matcher(text);
        if (!matcher.matches()) return -1.0D;
        int hours = Integer.parseInt(matcher.group(1));
        int minutes = matcher.group(2) == null ? 0 : Integer.parseInt(matcher.group(2));
        return hours > 23 || minutes > 59 ? -1.0D : hours + minutes / 60.0D;
    }
}
