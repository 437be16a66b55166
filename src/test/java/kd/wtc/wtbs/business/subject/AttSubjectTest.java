/*
 * Checks how an attendance subject expands its files and file versions into one entry per day, in
 * date order, and how it finds the file that covers a date. Days are linked to their neighbours
 * only within one version, and days in a version's excluded ranges are skipped.
 */
package kd.wtc.wtbs.business.subject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.util.Tuple;

class AttSubjectTest extends HostTest {

    @Test
    void expandsFilesAndVersionsIntoDaysAndFindsTheFileOfADate() {
        // File 20 is listed first, and file 10's versions are given latest first. The day order
        // expected at 210 shows that AttSubject orders them by date.
        AttSubject.AttFileBo later = new AttSubject.AttFileBo(20L, new ArrayList<>(Arrays.asList(
                version(21L, "2026-01-10", "2026-01-11"))));
        AttSubject.AttFileBo first = new AttSubject.AttFileBo(10L, new ArrayList<>(Arrays.asList(
                version(12L, "2026-01-03", "2026-01-04"), version(11L, "2026-01-01", "2026-01-02"))));
        AttSubject subject = new AttSubject(7L, new ArrayList<>(Arrays.asList(later, first)));

        // The start date is the earliest version start (01-01 of version 11), and the end date is
        // the latest version end (01-11 of version 21).
        assertEquals(LocalDate.parse("2026-01-01"), subject.getStartDate());
        assertEquals(LocalDate.parse("2026-01-11"), subject.getEndDate());
        assertEquals(10L, (long) subject.getAttFileBoId(LocalDate.parse("2026-01-04")));
        assertEquals(20L, (long) subject.getAttFileBoId(LocalDate.parse("2026-01-10")));
        // 01-07 lies in the gap between 01-04 and 01-10, which no version covers, so the lookup
        // gives 0.
        assertEquals(0L, (long) subject.getAttFileBoId(LocalDate.parse("2026-01-07")));

        List<AttSubject.AttSubjectEntry> days = new ArrayList<>();
        subject.forEach(days::add);
        List<String> seen = new ArrayList<>();
        days.forEach(day -> seen.add(day.getCurrentDate() + "/" + day.getAttFileVid()));
        // Each version yields its days, inclusive of both ends and tagged with its version id; the
        // gap days 01-05 to 01-09 yield none.
        assertEquals(Arrays.asList("2026-01-01/11", "2026-01-02/11", "2026-01-03/12", "2026-01-04/12",
                "2026-01-10/21", "2026-01-11/21"), seen);
        // days are linked within one version only
        assertSame(days.get(1), days.get(0).getNextEntry());
        assertNull(days.get(1).getNextEntry());
        assertNull(days.get(2).getPreEntry());
    }

    @Test
    void excludedDaysOfAVersionGetNoEntry() {
        AttSubject.AttFileVersion version = version(11L, "2026-01-01", "2026-01-03");
        // The excluded range is one day, inclusive at both ends, so only 01-02 is removed from the
        // three-day version.
        version.setExcludeDateRangeList(Collections.singletonList(
                new Tuple<>(LocalDate.parse("2026-01-02"), LocalDate.parse("2026-01-02"))));
        AttSubject subject = new AttSubject(7L, new ArrayList<>(Collections.singletonList(
                new AttSubject.AttFileBo(10L, new ArrayList<>(Collections.singletonList(version))))));

        List<LocalDate> seen = new ArrayList<>();
        subject.forEach(day -> seen.add(day.getCurrentDate()));
        assertEquals(Arrays.asList(LocalDate.parse("2026-01-01"), LocalDate.parse("2026-01-03")), seen);
    }

    /**
     * A version with the given id and inclusive dates; the last two constructor arguments are true
     * and null for every version in these tests.
     */
    private static AttSubject.AttFileVersion version(long vid, String start, String end) {
        return new AttSubject.AttFileVersion(vid, LocalDate.parse(start), LocalDate.parse(end), true, null);
    }
}
