/*
 * A leave entry with its slices in force.
 */
package kd.wtc.wtbs.common.model.bill.va;

import java.util.List;

import kd.wtc.wtbs.common.model.bill.EntryValidVo;

/**
 * Binds EntryValidVo to the leave entry and its in-force slice type, so the entry and its slices
 * live in the base class.
 */
public class VaBillEntryEntityValidVo extends EntryValidVo<VaBillEntryEntityVo, VaEntryValidTimeVo> {

    private static final long serialVersionUID = 1L;

    public VaBillEntryEntityValidVo(VaBillEntryEntityVo entry) {
        super(entry);
    }

    /**
     * Returns whatever getValidTimeVoList returns; both names read the one list the base class
     * keeps.
     */
    public List<VaEntryValidTimeVo> getVaEntryValidTimeVoList() {
        return getValidTimeVoList();
    }

    /**
     * Writes through the base setter, so this and setValidTimeVoList replace the same list.
     */
    public void setVaEntryValidTimeVoList(List<VaEntryValidTimeVo> vaEntryValidTimeVoList) {
        setValidTimeVoList(vaEntryValidTimeVoList);
    }
}
