/*
 * One bill as the unified bill services work it out: its id, the business id of the person's
 * attendance file, the bill row, how its times were entered and the results of its entry rows,
 * and what the per-file steps found for that file: all its versions, the versions the user may
 * see (by the bill's permission setting, and always checked), the job details, the plans and
 * rules (all of them and by file version) and the attendance types its rules allow.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.billservice.BillAttFileAndJobDetail;

public class UnifyBillResult {

    private long billId;
    private long attFileBoId;
    private DynamicObject billDy;
    private UnifyBillExpandInfo expandInfo;
    private List<UnifyBillEntryResult> entryResultList = new ArrayList<>(4);
    private List<DynamicObject> allAttFileVersion;
    private List<DynamicObject> allAttFileVersionWithPerm;
    private List<DynamicObject> attFileHisAuth;
    private Boolean checkHaveAuth;
    private List<BillAttFileAndJobDetail> attFileAndJobDetails;
    private List<DynamicObject> allPlanInAttFile;
    private Map<Long, List<DynamicObject>> planInAttFileVersionGroup;
    private List<DynamicObject> allRuleInAttFile;
    private Map<Long, List<DynamicObject>> ruleInAttFileVersionGroup;
    private List<DynamicObject> allTypeInAttFile;

    public UnifyBillResult() {
    }

    public UnifyBillResult(long billId, long attFileBoId, List<UnifyBillEntryResult> entryResultList) {
        this.billId = billId;
        this.attFileBoId = attFileBoId;
        this.entryResultList = entryResultList;
    }

    public long getBillId() {
        return billId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public UnifyBillExpandInfo getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(UnifyBillExpandInfo expandInfo) {
        this.expandInfo = expandInfo;
    }

    public List<UnifyBillEntryResult> getEntryResultList() {
        return entryResultList;
    }

    public void setEntryResultList(List<UnifyBillEntryResult> entryResultList) {
        this.entryResultList = entryResultList;
    }

    /** Every stored version of the file; null until the all-version step ran. */
    public List<DynamicObject> getAllAttFileVersion() {
        return allAttFileVersion;
    }

    public void setAllAttFileVersion(List<DynamicObject> allAttFileVersion) {
        this.allAttFileVersion = allAttFileVersion;
    }

    /** The versions the file-permission step returned (checked only when the bill check is strict). */
    public List<DynamicObject> getAllAttFileVersionWithPerm() {
        return allAttFileVersionWithPerm;
    }

    public void setAllAttFileVersionWithPerm(List<DynamicObject> allAttFileVersionWithPerm) {
        this.allAttFileVersionWithPerm = allAttFileVersionWithPerm;
    }

    /** The versions the user holds the file permission for, always checked. */
    public List<DynamicObject> getAttFileHisAuth() {
        return attFileHisAuth;
    }

    public void setAttFileHisAuth(List<DynamicObject> attFileHisAuth) {
        this.attFileHisAuth = attFileHisAuth;
    }

    public Boolean getCheckHaveAuth() {
        return checkHaveAuth;
    }

    public void setCheckHaveAuth(Boolean checkHaveAuth) {
        this.checkHaveAuth = checkHaveAuth;
    }

    public List<BillAttFileAndJobDetail> getAttFileAndJobDetails() {
        return attFileAndJobDetails;
    }

    public void setAttFileAndJobDetails(List<BillAttFileAndJobDetail> attFileAndJobDetails) {
        this.attFileAndJobDetails = attFileAndJobDetails;
    }

    public List<DynamicObject> getAllPlanInAttFile() {
        return allPlanInAttFile;
    }

    public void setAllPlanInAttFile(List<DynamicObject> allPlanInAttFile) {
        this.allPlanInAttFile = allPlanInAttFile;
    }

    /** File version id -> the plan versions its schedule rows name. */
    public Map<Long, List<DynamicObject>> getPlanInAttFileVersionGroup() {
        return planInAttFileVersionGroup;
    }

    public void setPlanInAttFileVersionGroup(Map<Long, List<DynamicObject>> planInAttFileVersionGroup) {
        this.planInAttFileVersionGroup = planInAttFileVersionGroup;
    }

    public List<DynamicObject> getAllRuleInAttFile() {
        return allRuleInAttFile;
    }

    public void setAllRuleInAttFile(List<DynamicObject> allRuleInAttFile) {
        this.allRuleInAttFile = allRuleInAttFile;
    }

    /** File version id -> the rule versions its plans name. */
    public Map<Long, List<DynamicObject>> getRuleInAttFileVersionGroup() {
        return ruleInAttFileVersionGroup;
    }

    public void setRuleInAttFileVersionGroup(Map<Long, List<DynamicObject>> ruleInAttFileVersionGroup) {
        this.ruleInAttFileVersionGroup = ruleInAttFileVersionGroup;
    }

    public List<DynamicObject> getAllTypeInAttFile() {
        return allTypeInAttFile;
    }

    public void setAllTypeInAttFile(List<DynamicObject> allTypeInAttFile) {
        this.allTypeInAttFile = allTypeInAttFile;
    }
}
