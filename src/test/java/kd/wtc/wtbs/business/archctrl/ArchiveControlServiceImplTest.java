/*
 * Tests archive control for leave bills: it seals an attendance period, archives one file to a
 * day, validates leave items against both, and reads the first open business day of each file.
 * Those days are then fed into the three splitters through a split context. sealPeriod builds the
 * shared setup and is also used by BillArchiveControlServiceTest. It must run before the service
 * is called, since it turns on the project switch and the app parameters, and closeGrayscale
 * clears that switch after each test.
 */
package kd.wtc.wtbs.business.archctrl;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.save;
import static kd.wtc.wtbs.business.StoreRows.time;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlItem;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitData;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateRequest;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResponse;
import kd.sdk.wtc.wtp.business.archctrl.model.DateRange;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.business.archctrl.model.ArchiveControlSplitDataContext;
import kd.wtc.wtbs.business.archctrl.split.Cross24TimeArchiveControlSplit;
import kd.wtc.wtbs.business.archctrl.split.HalfOrAllDayArchiveControlSplit;
import kd.wtc.wtbs.business.archctrl.split.NotCross24TimeArchiveControlSplit;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;

/**
 * January's period is sealed (its deadline has passed) and February's is open; one file is
 * also archived to 2024-02-10. Leave bills are checked against that and cut at the first open day.
 */
class ArchiveControlServiceImplTest extends HostTest {

    /**
     * The bill kind under test. sealPeriod switches on the app parameter of this name, and the
     * kind "acbubill", which is never switched on here, is expected to be off.
     */
    private static final String LEAVE = "acvabill";

    @AfterEach
    void closeGrayscale() {
        // Clears the project-level switch that sealPeriod sets, so later tests do not start with
        // archive control on.
        WTCAppContextHelper.setProjectParam(WTCGrayscaleUtils.ARCH_CTRL, null);
    }

    /**
     * Archive control on for the bill kind, and the period of files 1000 and 2000 from start: its entry up to the
     * day before openStart is sealed once the deadline has passed, the entry from openStart to end has none (it
     * closes at its end).
     */
    static void sealPeriod(String bizType, String start, String openStart, String end, String deadline) {
        // The project switch comes first. The org and app rows saved next give the app parameters
        // an app and an org to belong to.
        WTCAppContextHelper.setProjectParam(WTCGrayscaleUtils.ARCH_CTRL, "true");
        save("bos_org", "id", 100L, "number", "root");
        save("bos_devportal_bizapp", "id", "1WTTE", "number", "wtte");
        AppParam wtte = new AppParam("1WTTE", 100L);
        SystemParamServiceHelper.setAppParameter(wtte, "enablearchctrl", Boolean.TRUE);
        SystemParamServiceHelper.setAppParameter(wtte, bizType, Boolean.TRUE);
        // Only the first entry below gets a deadline, so only that entry can be sealed. The second
        // entry stays open.
        DynamicObject period = save("wtp_attperiod", "id", 700L, "isdeadline", Boolean.TRUE);
        // The sealed entry ends the day before openStart, so the two entries meet without overlap.
        // For example, an openStart of 2024-02-01 gives an end date of 2024-01-31.
        save("wtp_attperiodentry", "masterid", 700L, "begindate", date(start),
                "enddate", HRDateTimeUtils.addDay(date(openStart), -1), "deadline", time(deadline));
        save("wtp_attperiodentry", "masterid", 700L, "begindate", date(openStart), "enddate", date(end));
        for (long file : new long[]{1000L, 2000L}) {
            // Each file gets a version id one above its own, so 1000 gets 1001. Its period runs
            // from start to 2999-12-31, and that range is the DateRange key later looked up in
            // getMinBizDateMap.
            save("wtp_attfileperiod", "attfileid", file, "attfilevid", file + 1, "period", period,
                    "startdate", date(start), "enddate", date("2999-12-31"));
        }
    }

    @Test
    void sealedAndArchivedDaysFailAndBillsAreCutAtTheFirstOpenDay() {
        // The January entry's deadline of 2024-02-05 lies before the operate time of 2024-02-10
        // 12:00, so January is sealed. February has no deadline.
        sealPeriod(LEAVE, "2024-01-01", "2024-02-01", "2024-02-29", "2024-02-05T00:00");
        // File 1000 is also archived up to 2024-02-10, which reaches past the start of the open
        // February entry.
        save("wtp_attstateinfo", "fileboid", 1000L, "storageto", date("2024-02-10"));
        Date operateTime = time("2024-02-10T12:00");
        ArchiveControlServiceImpl service = new ArchiveControlServiceImpl();

        // Item 0 covers file 1000's sealed January and its archived early February. Item 1
        // overlaps file 2000's sealed January. Item 2 is a single February day of file 2000 that
        // hits neither.
        ArchiveControlValidateResponse response = service.validate(new ArchiveControlValidateRequest(LEAVE, operateTime,
                Arrays.asList(ArchiveControlItem.ofRange(0, 1000L, date("2024-01-20"), date("2024-02-20")),
                        ArchiveControlItem.ofRange(1, 2000L, date("2024-01-25"), date("2024-02-03")),
                        ArchiveControlItem.ofDay(2, 2000L, date("2024-02-15")))));
        Map<Long, Map<DateRange, Date>> minBizDates = service.getArchiveControlDate(Arrays.asList(1000L, 2000L),
                operateTime, LEAVE).getMinBizDateMap();

        assertFalse(response.isSuccess());
        // Each fail result is written as index:type:range. Item 0 fails up to 2024-02-10, the
        // archive end, with type 0. Item 1 is cut at 2024-01-31, the last sealed day, with type 1.
        // Item 2 produces no result.
        assertEquals(Arrays.asList("0:0:2024-01-20..2024-02-10", "1:1:2024-01-25..2024-01-31"),
                response.getFailArchiveControlValidateResults().stream().map(result -> result.getDataIndex() + ":"
                        + result.getValidateType() + ":" + day(result.getFailDateRange().getStartDate()) + ".."
                        + day(result.getFailDateRange().getEndDate())).collect(Collectors.toList()));
        assertFalse(service.isEnableCtrl("acbubill"));
        DateRange schedule = DateRange.of(date("2024-01-01"), date("2999-12-31"));
        // The minimum business date is the day after the last closed day. File 1000 is archived to
        // 2024-02-10, giving 2024-02-11. File 2000 has only the sealed January, giving 2024-02-01.
        assertEquals(date("2024-02-11"), minBizDates.get(1000L).get(schedule));
        assertEquals(date("2024-02-01"), minBizDates.get(2000L).get(schedule));

        // The splitters get their dates only from this context: the minimum dates from the service
        // and the shift map set below.
        ArchiveControlSplitDataContext context = new ArchiveControlSplitDataContext();
        context.setMinBizDateMap(minBizDates);
        // night shifts of file 2000: 22:00 to 06:00 the next morning
        Map<Date, Tuple<Date, Date>> nights = new HashMap<>();
        for (String day : new String[]{"2024-01-31", "2024-02-01"}) {
            // Each shift ends at the day's 06:00 plus 86,400,000 ms, which is 24 hours. So the
            // 2024-01-31 shift runs to 2024-02-01 06:00.
            nights.put(date(day), Tuple.of(time(day + "T22:00"), new Date(time(day + "T06:00").getTime() + 86_400_000L)));
        }
        context.setShiftFirstAndLastDateMap(Collections.singletonMap(2000L, nights));
        // A half-day bill from 2024-01-31 with start method "1" to 2024-02-02 with end method "0".
        // It is expected to split into a stored piece on 2024-01-31 alone, keeping "1" at both
        // ends, and an open piece from 2024-02-01 starting with "0".
        List<ArchiveControlSplitData> halfDays = new HalfOrAllDayArchiveControlSplit().split(context,
                ArchiveControlSplitData.of(0, 2000L, date("2024-01-31"), "1", date("2024-02-02"), "0", null));
        // A timed bill from 23:00 on 2024-01-31 to 05:00 on 2024-02-02. It is cut where the
        // 2024-01-31 night shift ends, at 06:00. The open piece resumes at the 2024-02-01 shift
        // start of 22:00, so 06:00 to 22:00 is in neither piece.
        List<ArchiveControlSplitData> overnight = new Cross24TimeArchiveControlSplit().split(context,
                ArchiveControlSplitData.of(2, 2000L, time("2024-01-31T23:00"), "3", time("2024-02-02T05:00"), "3", null));
        // The clock times fall on 2024-02-01, the first open day, but the last argument gives the
        // duty day 2024-01-31, and the piece is expected to come back stored.
        List<ArchiveControlSplitData> dutyDay = new NotCross24TimeArchiveControlSplit().split(context,
                ArchiveControlSplitData.of(3, 2000L, time("2024-02-01T01:00"), "3", time("2024-02-01T05:00"), "3",
                        date("2024-01-31")));

        assertEquals(Arrays.asList("2024-01-31 00:00 1..2024-01-31 00:00 1 stored", "2024-02-01 00:00 0..2024-02-02 00:00 0"),
                pieces(halfDays));
        assertEquals(Arrays.asList("2024-01-31 23:00 3..2024-02-01 06:00 3 stored", "2024-02-01 22:00 3..2024-02-02 05:00 3"),
                pieces(overnight));
        assertTrue(dutyDay.get(0).isStorage());
    }

    /**
     * Formats dates as yyyy-MM-dd, the same form used in the expected fail ranges.
     */
    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Formats each piece as "start method..end method", with " stored" appended when the piece
     * falls in closed time, so one list comparison checks both the cut and the flags.
     */
    private static List<String> pieces(List<ArchiveControlSplitData> pieces) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return pieces.stream().map(piece -> format.format(piece.getStartDate()) + " " + piece.getStartMethod() + ".."
                + format.format(piece.getEndDate()) + " " + piece.getEndMethod() + (piece.isStorage() ? " stored" : ""))
                .collect(Collectors.toList());
    }
}
