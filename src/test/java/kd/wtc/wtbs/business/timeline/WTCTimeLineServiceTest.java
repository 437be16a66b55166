/*
 * Checks WTCTimeLineService in two ways. saveTimeSegment stores dated versions of wts_rosterbasis
 * rows, and getVersionDy returns the version covering a date, or null. Timelines of Termination
 * items are built in memory: buildTimeLineNonOverlap demands contiguous versions without overlap.
 * buildTimeLineInterruptNonOverlap also accepts gaps, and both throw IllegalStateException when
 * two versions share a boundary day.
 */
package kd.wtc.wtbs.business.timeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.model.attendperson.Termination;

class WTCTimeLineServiceTest extends HostTest {

    private static final String ENTITY = "wts_rosterbasis";

    @Test
    void savesNewAndChangedVersionsAndReadsTheOneOfADate() {
        // The service is reached through getInstance; the two builders are called statically.
        WTCTimeLineService service = WTCTimeLineService.getInstance();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        DynamicObject first = version(helper, "2026-01-01", "2026-06-30");
        DynamicObject second = version(helper, "2026-07-01", "2999-12-31");
        // Two adjacent versions, Jan 1 to Jun 30 and Jul 1 to 2999-12-31; true means the save
        // succeeded.
        assertTrue(service.saveTimeSegment(ENTITY, new DynamicObject[]{first, second}));

        DynamicObject[] stored = helper.loadDynamicObjectArray(new kd.bos.orm.query.QFilter[0]);
        assertEquals(2, stored.length);
        // The test relies on stored[0] being the Jan to Jun version. Cutting it to Mar 31 and
        // adding Apr 1 to Jun 30 keeps the line contiguous.
        stored[0].set("enddate", date("2026-03-31"));
        DynamicObject third = version(helper, "2026-04-01", "2026-06-30");
        assertTrue(service.saveTimeSegment(ENTITY, new DynamicObject[]{stored[0], third}));

        List<DynamicObject> versions = Arrays.asList(helper.loadDynamicObjectArray(new kd.bos.orm.query.QFilter[0]));
        // May 1 falls inside the third version.
        assertEquals(third.getPkValue(), service.getVersionDy(date("2026-05-01"), versions).getPkValue());
        // Mar 31 is the shortened first version's last day, so end dates are inclusive.
        assertEquals(first.getPkValue(), service.getVersionDy(date("2026-03-31"), versions).getPkValue());
        // Dec 31 2025 precedes every version, so the result is null.
        assertNull(service.getVersionDy(date("2025-12-31"), versions));
        // An empty array saves nothing and returns false.
        assertFalse(service.saveTimeSegment(ENTITY, new DynamicObject[0]));
        // a version ending before it starts is refused by the timeline service
        assertFalse(service.saveTimeSegment(ENTITY, new DynamicObject[]{version(helper, "2026-02-01", "2026-01-01")}));
    }

    @Test
    void timelinesRefuseOverlapsAndGapsAndFindTheVersionOfADate() {
        // Given out of order; the lookups below still find each version by date.
        List<Termination> contiguous = new ArrayList<>(Arrays.asList(
                info(2, "2026-04-01", "2026-12-31"), info(1, "2026-01-01", "2026-03-31")));
        TimeLineNonOverlap<Termination> timeLine = WTCTimeLineService.buildTimeLineNonOverlap(contiguous);
        // Both boundary days resolve to their own version, and a day past the last end date
        // returns null.
        assertEquals(1, timeLine.getTimelineInfo(LocalDate.parse("2026-03-31")).getId());
        assertEquals(2, timeLine.getTimelineInfo(LocalDate.parse("2026-04-01")).getId());
        assertNull(timeLine.getTimelineInfo(LocalDate.parse("2027-01-01")));

        // Mar 31 to Apr 2 skips Apr 1, and a non-interruptible timeline refuses the gap.
        assertThrows(IllegalStateException.class, () -> WTCTimeLineService.buildTimeLineNonOverlap(new ArrayList<>(
                Arrays.asList(info(1, "2026-01-01", "2026-03-31"), info(2, "2026-04-02", "2026-12-31")))));
        // Apr 1 to Apr 30 lies in both versions, so the overlap is refused.
        assertThrows(IllegalStateException.class, () -> WTCTimeLineService.buildTimeLineNonOverlap(new ArrayList<>(
                Arrays.asList(info(1, "2026-01-01", "2026-04-30"), info(2, "2026-04-01", "2026-12-31")))));
        // a gap is allowed where the timeline may be interrupted, an overlap is not
        WTCTimeLineService.buildTimeLineInterruptNonOverlap(new ArrayList<>(
                Arrays.asList(info(1, "2026-01-01", "2026-03-31"), info(2, "2026-05-01", "2026-12-31"))));
    }

    @Test
    void timelinesRefuseVersionsSharingTheirBoundaryDay() {
        // Mar 31 lies in both versions, which counts as an overlap for both builders.
        assertThrows(IllegalStateException.class, () -> WTCTimeLineService.buildTimeLineNonOverlap(new ArrayList<>(
                Arrays.asList(info(1, "2026-01-01", "2026-03-31"), info(2, "2026-03-31", "2026-12-31")))));
        assertThrows(IllegalStateException.class, () -> WTCTimeLineService.buildTimeLineInterruptNonOverlap(new ArrayList<>(
                Arrays.asList(info(1, "2026-01-01", "2026-03-31"), info(2, "2026-03-31", "2026-12-31")))));
    }

    /**
     * Every item shares bizKey "k", its number is "n" plus the id, and its dates are parsed from
     * ISO strings.
     */
    private static Termination info(long id, String start, String end) {
        return Termination.withTimeSeq(TimeLineInfoImpl.with().startDate(LocalDate.parse(start))
                .endDate(LocalDate.parse(end)).bizKey("k").id(id).number("n" + id).build()).build();
    }

    /**
     * An unsaved empty row with only its dates set; saveTimeSegment is what stores it.
     */
    private static DynamicObject version(HRBaseServiceHelper helper, String start, String end) {
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("startdate", date(start));
        row.set("enddate", date(end));
        return row;
    }

    /**
     * Midnight of the day in the system default zone; stored dates and lookup dates use the same
     * conversion, so they compare equal.
     */
    private static Date date(String day) {
        return Date.from(LocalDate.parse(day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
