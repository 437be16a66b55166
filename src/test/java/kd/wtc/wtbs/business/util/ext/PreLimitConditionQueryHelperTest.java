package kd.wtc.wtbs.business.util.ext;

import static kd.wtc.wtbs.business.StoreRows.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.sdk.wtc.wtes.business.tie.core.chain.PreLimitCondition;
import kd.wtc.wtbs.business.HostTest;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;

class PreLimitConditionQueryHelperTest extends HostTest {

    @Test
    void answersTheLimitConditionFromThePersonScope() {
        AttfileLimitScope scope = new AttfileLimitScope();
        scope.setGender(1L);
        scope.setAge(30);
        scope.setEntrydate(date("2020-01-01"));
        scope.setRegulardate(date("2020-07-01"));
        scope.setBeginservicedate(date("2015-01-01"));
        scope.setLaborrelstatus(2L);
        scope.setJoblevel(3L);
        scope.setJobgrade(4L);
        scope.setObseq(5L);
        scope.setWorkplace(6L);

        PreLimitCondition condition = new PreLimitConditionQueryHelper(scope);

        assertEquals(30, (int) condition.getAge());
        assertEquals(date("2020-07-01"), condition.getRegularDate());
        assertEquals(date("2015-01-01"), condition.getBeginServiceDate());
        assertEquals(Long.valueOf(5L), condition.getObSeq());
        assertEquals(Long.valueOf(6L), condition.getWorkPlace());
    }
}
