/*
 * The versions of one business object over time, asked for the version in force on a date.
 */
package kd.wtc.wtbs.business.timeseq;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;

public interface TimeSeqBo<T extends TimeSeqVersion> {

    List<T> getVersions();

    long getBid();

    String getNumber();

    /** The version in force today. */
    T getBoVersion();

    boolean isEmpty();

    boolean isTimeSeq();

    T getVersionByDate(LocalDate inDate);

    List<T> getVersionsBetweenDate(LocalDate fromDate, LocalDate toDate);

    /** Sorted and checked versions; none gives the shared empty holder, one a single-version holder. */
    static <T extends TimeSeqVersion> TimeSeqBo<T> ofMultiTimeSeq(Collection<T> timeSeqVersions) {
        return TimeSeqSupport.ofTimeSeqMulti(timeSeqVersions);
    }
}
