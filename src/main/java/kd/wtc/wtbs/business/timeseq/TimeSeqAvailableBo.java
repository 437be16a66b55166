/*
 * Holds a list of versions plus a flag saying whether they form a time sequence, built from
 * nothing, from one version or from many. The many-version path sorts and validates the versions,
 * so the list is in start-date order, contiguous and for one business object. That path marks the
 * result as time-sequenced even when the collection is empty.
 */
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;

public class TimeSeqAvailableBo<T extends TimeSeqVersion> extends AbstractTimeSeqBo<T> implements Serializable {

    private static final long serialVersionUID = 6346038870502506123L;
    private final List<T> versions;
    private final boolean timeSequenced;

    public TimeSeqAvailableBo() {
        this.versions = Collections.emptyList();
        this.timeSequenced = false;
    }

    public TimeSeqAvailableBo(T timeSeqAvailable) {
        this.timeSequenced = timeSeqAvailable.hasTimeSeqInfo();
        this.versions = Collections.singletonList(timeSeqAvailable);
    }

    /**
     * When the caller claims sequencing, the version must carry sequence info, or an
     * IllegalStateException is thrown before anything is stored.
     */
    public TimeSeqAvailableBo(T timeSeqAvailable, boolean timeSequenced) {
        if (timeSequenced) {
            TimeSeqSupport.checkTimeSeq(timeSeqAvailable);
        }
        this.versions = Collections.singletonList(timeSeqAvailable);
        this.timeSequenced = timeSequenced;
    }

    public TimeSeqAvailableBo(Collection<T> timeSeqVersions) {
        Objects.requireNonNull(timeSeqVersions, "timeSeqVersions could not be null");
        this.versions = TimeSeqSupport.sortTimeSeqVersions(timeSeqVersions);
        this.timeSequenced = true;
    }

    @Override
    public List<T> getVersions() {
        return this.versions;
    }

    @Override
    public boolean isTimeSeq() {
        return this.timeSequenced;
    }

    @Override
    public String getNumber() {
        if (!this.isEmpty()) {
            // The number of the first version stands for the whole holder; an empty list gives an
            // empty string.
            return WTCCollectionIndexUtil.getEleFromList(this.getVersions(), 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(this.getVersions(), 0).get().getNumber() : "";
        }
        return "";
    }

    private static final TimeSeqAvailableBo<? extends TimeSeqVersion> EMPTY = new TimeSeqAvailableBo();

    /**
     * Builds through the sorting constructor, so the same ordering, business-id and gap checks
     * apply.
     */
    @SuppressWarnings("unchecked")
    public static <T extends TimeSeqVersion> TimeSeqAvailableBo<T> ofMultiTimeSeq(Collection<T> timeSeqClt) {
        return new TimeSeqAvailableBo(timeSeqClt);
    }

}
