/*
 * Tests history versioning of the shift entity through the common history service. The first test
 * creates a record from 2024-01-01, adds a second version from 2099-01-01 under the same business
 * object id, picks versions by date, revises the first version and reads its revise log. The
 * second test checks that an unwritable version is reported as a business error with a fixed
 * message.
 */
package kd.wtc.wtbs.business.history.service;

import static kd.wtc.wtbs.business.StoreRows.date;
import static kd.wtc.wtbs.business.StoreRows.row;
import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.his.ReviseLog;

class WTCCommonHisServiceTest extends HostTest {

    /**
     * Loads shift rows by id to read back stored versions.
     */
    private final HRBaseServiceHelper shifts = new HRBaseServiceHelper("wtbd_shift");

    @Test
    void createsRevisesAndLogsTheVersionsOfARecord() {
        // The stored user's picture path is what the revise log returns as its avatar.
        save("bos_user", "id", 1L, "picturefield", "/u/1.png");
        // The first call creates the business object and returns its id, which later calls reuse.
        long boId = WTCCommonHisService.createDataVersions(Collections.singletonList(
                row("wtbd_shift", "name", "day", "bsed", date("2024-01-01"))), "wtbd_shift", true)
                .getData().getBoIds().get(0);
        // Passing that boid with a later start date adds a second version rather than a new
        // record.
        WTCCommonHisService.createDataVersions(Collections.singletonList(
                row("wtbd_shift", "boid", boId, "name", "late", "bsed", date("2099-01-01"))), "wtbd_shift", true);

        Map<Long, List<DynamicObject>> versions = WTCHisServiceHelper.queryHisVersionDyMap("wtbd_shift",
                Collections.singleton(boId), (QFilter) null, "name");
        // 2098-12-31 falls before the second version's 2099-01-01 start, so the first version
        // "day" is selected.
        DynamicObject day = WTCHisServiceHelper.getCurrVersionDy(versions, boId, date("2098-12-31"));
        assertEquals(2, versions.get(boId).size());
        assertEquals("day", day.getString("name"));
        assertEquals("late", WTCHisServiceHelper.getCurrVersionDy(versions, boId, date("2099-01-01")).getString("name"));
        // A date before the first version's 2024-01-01 start matches no version.
        assertNull(WTCHisServiceHelper.getCurrVersionDy(versions, boId, date("2023-12-31")));
        // Loading by the business object id gives the version in effect, still "day".
        assertEquals("day", shifts.loadSingle(boId).getString("name"));

        // The first version is revised in place by its own id.
        DynamicObject revised = shifts.loadSingle(day.getLong("id"));
        revised.set("name", "day shift");
        WTCCommonHisService.reviseVersions(Collections.singletonList(revised));
        List<ReviseLog> logs = WTCCommonHisService.queryReviseLogs("wtbd_shift", Collections.singletonList(day.getLong("id")),
                "revise", true);

        assertEquals("day shift", shifts.loadSingle(boId).getString("name"));
        // The revised version is reported as the one in effect.
        assertTrue(WTCCommonHisService.isEffectingDy(shifts.loadSingle(day.getLong("id"))));
        assertEquals(1, logs.size());
        // The log records user 1, whose avatar was saved at the start.
        assertEquals(1L, (long) logs.get(0).getUserId());
        assertEquals("/u/1.png", logs.get(0).getAvatar());
        // No "save" logs are returned for the business object id.
        assertTrue(WTCCommonHisService.queryReviseLogs("wtbd_shift", Collections.singletonList(boId), "save", false).isEmpty());
    }

    @Test
    void aVersionThatCannotBeWrittenEndsInABusinessError() {
        // A row without a start date cannot be versioned.
        KDBizException noStart = assertThrows(KDBizException.class, () -> WTCCommonHisService.createDataVersions(
                Collections.singletonList(row("wtbd_shift", "name", "day")), "wtbd_shift", true));
        // Revising an id that was never stored fails.
        KDBizException notStored = assertThrows(KDBizException.class, () -> WTCCommonHisService.reviseVersions(
                Collections.singletonList(row("wtbd_shift", "id", 5L, "name", "day"))));

        assertEquals("历史数据保存失败。", noStart.getMessage());
        assertEquals("历史模型版本修订失败。", notStored.getMessage());
    }
}
