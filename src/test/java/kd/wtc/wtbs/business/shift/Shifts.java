package kd.wtc.wtbs.business.shift;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.row;
import static kd.wtc.wtbs.business.StoreRows.save;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Shifts (wtbd_shift: a current row and one version from 2024-01-01, all of its time work time) and roster days saved for tests. */
public final class Shifts {

    private Shifts() {
    }

    /** A shift of one segment from start (seconds of the roster day) to end (seconds of endDay "0" or "1"), split at middle. */
    public static void shift(long boId, String name, int start, String endDay, int end, int middle) {
        int seconds = end - start + ("1".equals(endDay) ? 86400 : 0);
        save("wtbd_shift", "id", boId, "boid", boId, "iscurrentversion", Boolean.TRUE, "name", name);
        DynamicObject version = row("wtbd_shift", "id", boId + 1, "boid", boId, "iscurrentversion", Boolean.FALSE,
                "datastatus", "1", "name", name, "clockrule", 800L, "middlepoint", middle, "middlerefdate", "0",
                "bsed", date("2024-01-01"), "bsled", date("2999-12-31"), "allday", BigDecimal.ONE, "alldayhour", hours(seconds));
        DynamicObject segment = version.getDynamicObjectCollection("shiftentry").addNew();
        segment.set("refstartday", "0");
        segment.set("shiftstartdate", start);
        segment.set("refendday", endDay);
        segment.set("shiftenddate", end);
        segment.set("worktime", BigDecimal.valueOf(seconds));
        new HRBaseServiceHelper("wtbd_shift").saveOne(version);
    }

    /** The take-card rule 800 the shifts name: one version from 2024-01-01, clocking from 2 hours before to 2 after. */
    public static void clockRule() {
        DynamicObject rule = row("wtbd_takecardrule", "id", 801L, "boid", 800L, "iscurrentversion", Boolean.FALSE,
                "datastatus", "1", "isoff", Boolean.FALSE, "bsed", date("2024-01-01"), "bsled", date("2999-12-31"));
        DynamicObject scope = rule.getDynamicObjectCollection("wtbd_tcardruleentry").addNew();
        scope.set("timeseq", 1);
        scope.set("sbeforescope", 120);
        scope.set("eafterscope", 120);
        new HRBaseServiceHelper("wtbd_takecardrule").saveOne(rule);
    }

    private static BigDecimal hours(int seconds) {
        return BigDecimal.valueOf(seconds).divide(BigDecimal.valueOf(3600), 2, RoundingMode.HALF_UP);
    }

    /** The shift of the attendance file (of the employee) on the day. */
    public static void roster(long attFileBoId, long employee, String day, long shift) {
        new HRBaseServiceHelper("wts_personroster").saveOne(row("wts_personroster", "attfilebase", attFileBoId,
                "employee", employee, "rosterdate", date(day), "rostertype", "0", "shift", shift, "iscurrentversion", Boolean.TRUE));
    }
}
