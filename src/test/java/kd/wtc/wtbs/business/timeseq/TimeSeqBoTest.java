package kd.wtc.wtbs.business.timeseq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.wtc.wtbs.business.model.attendperson.Employee;

class TimeSeqBoTest {

    @Test
    void findsTheVersionOfADateAcrossSortedVersions() {
        TimeSeqBo<Employee> bo = TimeSeqBo.ofMultiTimeSeq(Arrays.asList(
                employee(2, "2026-04-01", "2999-12-31"), employee(1, "2026-01-01", "2026-03-31")));

        assertEquals(1, bo.getVersionByDate(LocalDate.parse("2026-03-31")).getId());
        assertEquals(2, bo.getVersionByDate(LocalDate.parse("2026-04-01")).getId());
        assertNull(bo.getVersionByDate(LocalDate.parse("2025-12-31")));
        assertEquals(2, bo.getVersionsBetweenDate(LocalDate.parse("2026-03-01"), LocalDate.parse("2026-05-01")).size());
        assertEquals(7L, bo.getBid());
        assertEquals(2, bo.getBoVersion().getId());
        assertTrue(TimeSeqBo.ofMultiTimeSeq(Collections.<Employee>emptyList()).isEmpty());
    }

    @Test
    void refusesGapsAndVersionsOfAnotherObject() {
        assertThrows(IllegalStateException.class, () -> TimeSeqBo.ofMultiTimeSeq(Arrays.asList(
                employee(1, "2026-01-01", "2026-03-31"), employee(2, "2026-04-02", "2999-12-31"))));
        Employee other = Employee.withTimeSeq(new TimeSeqInfoImpl(3, 8, "E8", LocalDate.parse("2026-04-01"),
                LocalDate.parse("2999-12-31"))).build();
        assertThrows(IllegalStateException.class, () -> TimeSeqBo.ofMultiTimeSeq(Arrays.asList(
                employee(1, "2026-01-01", "2026-03-31"), other)));
    }

    private static Employee employee(long vid, String start, String end) {
        return Employee.withTimeSeq(new TimeSeqInfoImpl(vid, 7, "E7", LocalDate.parse(start), LocalDate.parse(end)))
                .empNumber("E7").build();
    }
}
