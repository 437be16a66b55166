/*
 * A leave bill entry: a bill entry with its special leave type (SpecialVaTypeEnum vaType) and,
 * for a lactation leave, the sub-entries that hold its daily spans.
 */
package kd.wtc.wtbs.common.model.bill.va;

import java.util.List;

import kd.wtc.wtbs.common.model.bill.BillEntryEntityVo;

public class VaBillEntryEntityVo extends BillEntryEntityVo {

    private static final long serialVersionUID = 1L;

    private String specialVaType;
    private List<VaBillSubEntryVo> vaSubEntryVoList;

    public String getSpecialVaType() {
        return specialVaType;
    }

    public void setSpecialVaType(String specialVaType) {
        this.specialVaType = specialVaType;
    }

    public List<VaBillSubEntryVo> getVaSubEntryVoList() {
        return vaSubEntryVoList;
    }

    public void setVaSubEntryVoList(List<VaBillSubEntryVo> vaSubEntryVoList) {
        this.vaSubEntryVoList = vaSubEntryVoList;
    }
}
