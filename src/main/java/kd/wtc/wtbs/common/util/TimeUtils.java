/*
 * A time span given as days, hours, minutes and seconds (any of them may overflow into the next
 * unit), shown as the time of day it reaches, for example 28800 seconds as "08:00".
 */
package kd.wtc.wtbs.common.util;

public class TimeUtils {

    private final long totalSeconds;

    public TimeUtils(int days, int hours, int minutes, int seconds) {
        this.totalSeconds = days * 86400L + hours * 3600L + minutes * 60L + seconds;
    }

    /** "HH:mm" of the time of day the span reaches. */
    public String getHourMinuteString() {
        long ofDay = Math.floorMod(totalSeconds, 86400L);
        return String.format("%02d:%02d", ofDay / 3600, ofDay % 3600 / 60);
    }
}
