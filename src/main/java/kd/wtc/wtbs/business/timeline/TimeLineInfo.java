/*
 * Describes one dated version of a business record, with start and end dates and helpers that test
 * whether the version covers a single day or overlaps a range.
 */
package kd.wtc.wtbs.business.timeline;

import java.time.LocalDate;

import kd.wtc.wtbs.business.IEntity;

public interface TimeLineInfo extends IEntity {

    @Override
    String getNumber();

    String getBizKey();

    LocalDate getStartDate();

    LocalDate getEndDate();

    boolean isCurrentData();

    default boolean isDuring(LocalDate inDate) {
        return !inDate.isBefore(getStartDate()) && getEndDate().compareTo(inDate) >= 0;
    }

    /**
     * Both ends count as inclusive. A version from 1 to 10 Jan overlaps 10 to 15 Jan but not 11 to
     * 15 Jan.
     */
    default boolean isDuring(LocalDate fromDate, LocalDate toDate) {
        if (fromDate.isAfter(toDate)) {
            throw new IllegalArgumentException("fromDate could not large than toDate");
        }
        if (getEndDate().isBefore(fromDate)) {
            return false;
        } else if (getStartDate().isAfter(toDate)) {
            return false;
        } else {
            return true;
        }
    }

}
