/*
 * One rule-calculation entry a bill entry's duty date is matched against: the entry row, its
 * condition text (calCulDes) and parsed conditions (accessDto, an AccessDto of the business
 * layer, held untyped here), the attendance file version it applies to, the dimension key the
 * results are grouped by, and the attendance type of the entry (ruleCalTypeId) beside the type the
 * bill asks for (needMatchTypeId, null or 0 when any type will do).
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import kd.bos.dataentity.entity.DynamicObject;

public class MatchRuleCal {

    private DynamicObject matchRuleCalDy;
    private String calCulDes;
    private Object accessDto;
    private DynamicObject attFileVersionDy;
    private String dimensionKey;
    private long ruleCalTypeId;
    private Long needMatchTypeId;

    public DynamicObject getMatchRuleCalDy() {
        return matchRuleCalDy;
    }

    public void setMatchRuleCalDy(DynamicObject matchRuleCalDy) {
        this.matchRuleCalDy = matchRuleCalDy;
    }

    public String getCalCulDes() {
        return calCulDes;
    }

    public void setCalCulDes(String calCulDes) {
        this.calCulDes = calCulDes;
    }

    public Object getAccessDto() {
        return accessDto;
    }

    public void setAccessDto(Object accessDto) {
        this.accessDto = accessDto;
    }

    public DynamicObject getAttFileVersionDy() {
        return attFileVersionDy;
    }

    public void setAttFileVersionDy(DynamicObject attFileVersionDy) {
        this.attFileVersionDy = attFileVersionDy;
    }

    public String getDimensionKey() {
        return dimensionKey;
    }

    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    public long getRuleCalTypeId() {
        return ruleCalTypeId;
    }

    public void setRuleCalTypeId(long ruleCalTypeId) {
        this.ruleCalTypeId = ruleCalTypeId;
    }

    public Long getNeedMatchTypeId() {
        return needMatchTypeId;
    }

    public void setNeedMatchTypeId(long needMatchTypeId) {
        this.needMatchTypeId = needMatchTypeId;
    }
}
