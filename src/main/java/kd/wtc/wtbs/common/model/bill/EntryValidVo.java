/*
 * A bill entry with the time slices of it that are in force.
 */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;
import java.util.List;

/**
 * Holds one entry and the slices of it in force; the entry is fixed at construction, while the
 * slice list starts null and is filled later.
 */
public abstract class EntryValidVo<E extends BillEntryEntityVo, T extends EntryValidTimeVo> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final E entry;
    /**
     * Not final and has no default: it stays null until a subclass calls setValidTimeVoList.
     */
    private List<T> validTimeVoList;

    protected EntryValidVo(E entry) {
        this.entry = entry;
    }

    public E getEntry() {
        return entry;
    }

    /**
     * Protected, so subclasses publish the list through typed public accessors under their own
     * names.
     */
    protected List<T> getValidTimeVoList() {
        return validTimeVoList;
    }

    protected void setValidTimeVoList(List<T> validTimeVoList) {
        this.validTimeVoList = validTimeVoList;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{entry=" + entry + ", validTimes=" + validTimeVoList + '}';
    }
}
