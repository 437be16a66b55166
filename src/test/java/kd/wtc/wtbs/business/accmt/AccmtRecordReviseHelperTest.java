/*
 * Checks AccmtRecordReviseHelper.batchReviseAfterEventHappen against accumulation periods and
 * records saved per attendance file, then reads back what is left for each file. period and record
 * each save one row under a fixed item and cycle setting. ownDates and periods report a file's
 * surviving own dates, as ISO text, and its surviving period ids. The batch-size test restores its
 * project parameter in finally.
 */
package kd.wtc.wtbs.business.accmt;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.id;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.model.AccmtRecordReviseEvent;
import kd.wtc.wtbs.common.model.AccmtRecordReviseEvent.Type;

/** Accumulation records and periods after a file change, a discard and a resignation. */
class AccmtRecordReviseHelperTest extends HostTest {

    /**
     * Every row shares this item and cycle setting, so only the file id tells the cases apart.
     */
    private static final long ITEM = 30L;
    private static final long CYCLE_SET = 40L;

    /**
     * Saves one period of file from start to end, with value as its accumulated value. It returns
     * the new id so that records can point at the period.
     */
    private static long period(long file, String start, String end, int value) {
        return id(save("wtte_accmtperiod", "attfileid", file, "cycsetid", CYCLE_SET, "accmtstartdate", date(start),
                "accmtenddate", date(end), "valuelong", BigDecimal.valueOf(value)));
    }

    /**
     * A record owned on owndate with its own value. After a change, the tests compare the period's
     * value with one of these record values.
     */
    private static void record(long file, long period, String owndate, int value) {
        save("wtte_accmtrecord", "attfileid", file, "attitemid", ITEM, "accmtperiodid", period, "owndate", date(owndate),
                "valuelong", BigDecimal.valueOf(value));
    }

    private static Set<String> ownDates(long file) {
        // Dates go back to local dates in the system default zone, the zone StoreRows.date saved
        // them in, so "2026-02-09" round-trips unchanged.
        return QueryServiceHelper.query("wtte_accmtrecord", "owndate", new QFilter[]{new QFilter("attfileid", "=", file)})
                .stream().map(row -> row.getDate("owndate").toInstant().atZone(java.time.ZoneId.systemDefault())
                        .toLocalDate().toString()).collect(Collectors.toSet());
    }

    private static Set<Long> periods(long file) {
        return QueryServiceHelper.query("wtte_accmtperiod", "id", new QFilter[]{new QFilter("attfileid", "=", file)})
                .stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
    }

    @Test
    void revisesRecordsAndPeriodsAfterChangeDiscardAndResignation() {
        MetadataServiceHelper.getDataEntityType("wtte_accmtrecord").setRefEntity("accmtperiodid", "wtte_accmtperiod");
        // file 1 changes on 10 February, inside the February period: February is reset to the value of
        // 9 February, the later February record and all of March go
        long jan1 = period(1L, "2026-01-01", "2026-01-31", 8);
        long feb1 = period(1L, "2026-02-01", "2026-02-28", 6);
        long mar1 = period(1L, "2026-03-01", "2026-03-31", 2);
        record(1L, jan1, "2026-01-20", 8);
        record(1L, feb1, "2026-02-09", 4);
        record(1L, feb1, "2026-02-15", 6);
        record(1L, mar1, "2026-03-05", 2);
        // file 2 is discarded: everything goes
        long feb2 = period(2L, "2026-02-01", "2026-02-28", 1);
        record(2L, feb2, "2026-02-03", 1);
        // file 3 resigns on 1 March, the first day of a period: that period and the later ones go
        long feb3 = period(3L, "2026-02-01", "2026-02-28", 5);
        long mar3 = period(3L, "2026-03-01", "2026-03-31", 7);
        long apr3 = period(3L, "2026-04-01", "2026-04-30", 9);
        record(3L, feb3, "2026-02-20", 5);
        record(3L, mar3, "2026-03-01", 6);
        record(3L, mar3, "2026-03-10", 7);
        record(3L, apr3, "2026-04-02", 9);
        // file 4 has no event
        long feb4 = period(4L, "2026-02-01", "2026-02-28", 3);
        record(4L, feb4, "2026-02-15", 3);

        // One call carries events for three files. File 4 has no event and serves as the control:
        // its rows must stay untouched.
        assertTrue(AccmtRecordReviseHelper.batchReviseAfterEventHappen(Arrays.asList(
                new AccmtRecordReviseEvent(Type.ATTFILE_CHANGE, 1L, LocalDate.parse("2026-02-10")),
                new AccmtRecordReviseEvent(Type.ATTFILE_DISCARD, 2L, null),
                new AccmtRecordReviseEvent(Type.PERSON_RESIGN, 3L, LocalDate.parse("2026-03-01")))));

        assertEquals(new HashSet<>(Arrays.asList("2026-01-20", "2026-02-09")), ownDates(1L));
        assertEquals(new HashSet<>(Arrays.asList(jan1, feb1)), periods(1L));
        // compareTo is used rather than equals, so a scale difference such as 4 against 4.000000
        // does not fail. 4 is the value of the 9 February record, the last record before the 10
        // February change.
        assertEquals(0, BigDecimal.valueOf(4).compareTo(QueryServiceHelper.queryOne("wtte_accmtperiod", "valuelong",
                new QFilter[]{new QFilter("id", "=", feb1)}).getBigDecimal("valuelong")));
        assertTrue(ownDates(2L).isEmpty());
        assertTrue(periods(2L).isEmpty());
        // File 3's March period starts on the resignation day, so it goes together with its 1
        // March record, and only February remains.
        assertEquals(Collections.singleton("2026-02-20"), ownDates(3L));
        assertEquals(Collections.singleton(feb3), periods(3L));
        assertEquals(Collections.singleton("2026-02-15"), ownDates(4L));
        assertEquals(Collections.singleton(feb4), periods(4L));
        // An empty event list still reports success.
        assertTrue(AccmtRecordReviseHelper.batchReviseAfterEventHappen(Collections.<AccmtRecordReviseEvent>emptyList()));
    }

    /**
     * The period has one record on each side of the 10 February change. It keeps the 5 February
     * record and takes that record's value 4, and the 15 February record goes.
     */
    @Test
    void aChangeResetsThePeriodToARecordOwnedDaysBeforeIt() {
        MetadataServiceHelper.getDataEntityType("wtte_accmtrecord").setRefEntity("accmtperiodid", "wtte_accmtperiod");
        long feb = period(6L, "2026-02-01", "2026-02-28", 6);
        record(6L, feb, "2026-02-05", 4);
        record(6L, feb, "2026-02-15", 6);

        assertTrue(AccmtRecordReviseHelper.batchReviseAfterEventHappen(Collections.singletonList(
                new AccmtRecordReviseEvent(Type.ATTFILE_CHANGE, 6L, LocalDate.parse("2026-02-10")))));

        assertEquals(Collections.singleton("2026-02-05"), ownDates(6L));
        assertEquals(0, BigDecimal.valueOf(4).compareTo(QueryServiceHelper.queryOne("wtte_accmtperiod", "valuelong",
                new QFilter[]{new QFilter("id", "=", feb)}).getBigDecimal("valuelong")));
    }

    @Test
    void withdrawalRemovesInBatchesOfTheConfiguredSize() {
        // A batch size of 2 means five records take three rounds of query and delete (2, 2, 1).
        // The test checks only that nothing remains.
        kd.wtc.wtbs.common.helper.WTCAppContextHelper.setProjectParam("kd.wtc.wtte.accrecord.batch.query.delete.num", "2");
        try {
            long period = period(5L, "2026-02-01", "2026-02-28", 1);
            // Own dates run from 2026-02-01 to 2026-02-05. A single-digit day keeps the
            // concatenated text valid ISO.
            for (int day = 1; day <= 5; day++) {
                record(5L, period, "2026-02-0" + day, day);
            }
            // A withdrawal dated on the period's first day removes every record and the period
            // itself.
            assertTrue(AccmtRecordReviseHelper.batchReviseAfterEventHappen(Collections.singletonList(
                    new AccmtRecordReviseEvent(Type.PERSON_EMPLOYED_WITHDRAW, 5L, LocalDate.parse("2026-02-01")))));
            assertTrue(ownDates(5L).isEmpty());
            assertTrue(periods(5L).isEmpty());
        } finally {
            // Clearing the parameter in finally keeps the small batch size away from later tests,
            // even when an assertion fails.
            kd.wtc.wtbs.common.helper.WTCAppContextHelper.setProjectParam("kd.wtc.wtte.accrecord.batch.query.delete.num", null);
        }
    }
}
