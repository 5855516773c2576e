/*
 * Formats a millisecond duration as mm:ss, e.g. 75000 gives 01:15; whole hours are dropped.
 */
package app.recorder.support;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class TimeFormatter {
    public static String formatDuration(long duration) {
        DateFormat formatter = new SimpleDateFormat("mm:ss", Locale.US);
        // A whole-hour offset leaves minutes and seconds unchanged.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        return formatter.format(new Date(duration));
    }
}
