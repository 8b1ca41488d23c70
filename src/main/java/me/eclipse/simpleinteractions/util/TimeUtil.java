/*
 * Formats values for display: durations as compact unit strings, epoch milliseconds as dates in
 * the system default zone, and distances in metres or kilometres.
 */
package me.eclipse.simpleinteractions.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public final class TimeUtil {

    private TimeUtil() {
    }

    public static String formatDurationMillis(long millis) {
        // Negative input clamps to zero, and anything under a whole second is dropped. Example:
        // 90061000 ms gives 90061 s, which prints as 1d 1h 1m 1s.
        long totalSeconds = Math.max(0L, millis) / 1000L;
        long days = totalSeconds / 86_400L;
        long hours = totalSeconds % 86_400L / 3_600L;
        long minutes = totalSeconds % 3_600L / 60L;
        long seconds = totalSeconds % 60L;
        StringBuilder builder = new StringBuilder();
        if (days > 0L) {
            builder.append(days).append("d ");
        }
        if (hours > 0L) {
            builder.append(hours).append("h ");
        }
        if (minutes > 0L) {
            builder.append(minutes).append("m ");
        }
        // Zero units are skipped, but seconds still print when nothing else did, so 0 ms gives 0s.
        // For 3600000 ms the output is 1h, because trim removes the trailing space.
        if (seconds > 0L || builder.isEmpty()) {
            builder.append(seconds).append('s');
        }
        return builder.toString().trim();
    }

    public static String formatDate(long millis, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.ROOT)
                .withZone(ZoneId.systemDefault())
                .format(Instant.ofEpochMilli(millis));
    }

    public static String formatDistance(double metres) {
        if (metres >= 1000.0D) {
            return String.format(Locale.ROOT, "%.2f km", metres / 1000.0D);
        }
        return String.format(Locale.ROOT, "%.1f m", metres);
    }
}
