/*
 * A business trip entry with its span in force.
 */
package kd.wtc.wtbs.common.model.bill.tp;

import java.util.List;

import kd.wtc.wtbs.common.model.bill.EntryValidVo;

public class TpBillEntryEntityValidVo extends EntryValidVo<TpBillEntryEntityVo, TpEntryValidTimeVo> {

    private static final long serialVersionUID = 1L;

    public TpBillEntryEntityValidVo(TpBillEntryEntityVo entry) {
        super(entry);
    }

    /**
     * Delegates to the base list, so it returns the stored list itself, or null before the setter
     * runs.
     */
    public List<TpEntryValidTimeVo> getTpEntryValidTimeVoList() {
        return getValidTimeVoList();
    }

    /**
     * Stores the given list without copying, so later changes to it show through the getter.
     */
    public void setTpEntryValidTimeVoList(List<TpEntryValidTimeVo> tpEntryValidTimeVoList) {
        setValidTimeVoList(tpEntryValidTimeVoList);
    }
}
