/*
 * A version that may carry time sequence info (its validity window). The business id is the one
 * of the sequence info, or the version's own id when it has none.
 */
package kd.wtc.wtbs.business.timeseq;

import kd.wtc.wtbs.business.IEntity;

public interface TimeSeqVersion extends IEntity {

    TimeSeqInfo getTimeSeqInfo();

    default boolean hasTimeSeqInfo() {
        return getTimeSeqInfo() != null;
    }

    default long getBid() {
        return hasTimeSeqInfo() ? getTimeSeqInfo().getBid() : getId();
    }
}
