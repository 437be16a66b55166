/*
 * Base of the version holders: the answers that follow from the version list alone.
 */
package kd.wtc.wtbs.business.timeseq;

import java.time.LocalDate;
import java.util.List;

public abstract class AbstractTimeSeqBo<T extends TimeSeqVersion> implements TimeSeqBo<T> {

    @Override
    public long getBid() {
        return isEmpty() ? 0L : getVersions().get(0).getBid();
    }

    @Override
    public String getNumber() {
        return isEmpty() ? "" : getVersions().get(0).getNumber();
    }

    @Override
    public T getBoVersion() {
        return getVersionByDate(LocalDate.now());
    }

    @Override
    public boolean isEmpty() {
        return getVersions().isEmpty();
    }

    /** A sequenced holder slices by date; an unsequenced one answers its first version. */
    @Override
    public T getVersionByDate(LocalDate inDate) {
        if (isEmpty()) {
            return null;
        }
        return isTimeSeq() ? TimeSeqSupport.sliceVersionByDate(getVersions(), inDate) : getVersions().get(0);
    }

    @Override
    public List<T> getVersionsBetweenDate(LocalDate fromDate, LocalDate toDate) {
        return isTimeSeq() ? TimeSeqSupport.sliceVersionBetweenDate(getVersions(), fromDate, toDate) : getVersions();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + getVersions();
    }
}
