/*
 * What a unified bill call is made for: the bill entity and operation, the app, form and field
 * the attendance-file permission is checked through, the bills themselves, where they come from,
 * the entry under check, their attachments, and whether warnings are reported as well.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

public class UnifyBillApplyAttr {

    private String entityNumber;
    private String opKey;
    private String attFileF7AuthAppId;
    private String attFileF7AuthEntity;
    private String attFileAuthField;
    private List<DynamicObject> billDys;
    private BillSourceTypeEnum sourceType;
    private UnifyBillEntityCheckContext billEntityCheckContext;
    private Map<String, List<Map<String, Object>>> attachments;
    private boolean checkWarning;
    private BillSystemParam billSystemParam;

    public UnifyBillApplyAttr() {
    }

    /** The permission is checked through the app and the bill entity itself. */
    public UnifyBillApplyAttr(String attFileF7AuthAppId, String entityNumber) {
        this.attFileF7AuthAppId = attFileF7AuthAppId;
        this.attFileF7AuthEntity = entityNumber;
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public String getAttFileF7AuthAppId() {
        return attFileF7AuthAppId;
    }

    public void setAttFileF7AuthAppId(String attFileF7AuthAppId) {
        this.attFileF7AuthAppId = attFileF7AuthAppId;
    }

    public String getAttFileF7AuthEntity() {
        return attFileF7AuthEntity;
    }

    public void setAttFileF7AuthEntity(String attFileF7AuthEntity) {
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }

    public String getAttFileAuthField() {
        return attFileAuthField;
    }

    public void setAttFileAuthField(String attFileAuthField) {
        this.attFileAuthField = attFileAuthField;
    }

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    public void setBillDys(List<DynamicObject> billDys) {
        this.billDys = billDys;
    }

    public BillSourceTypeEnum getSourceType() {
        return sourceType;
    }

    public void setSourceType(BillSourceTypeEnum sourceType) {
        this.sourceType = sourceType;
    }

    public UnifyBillEntityCheckContext getBillEntityCheckContext() {
        return billEntityCheckContext;
    }

    public void setBillEntityCheckContext(UnifyBillEntityCheckContext billEntityCheckContext) {
        this.billEntityCheckContext = billEntityCheckContext;
    }

    /** The attachment rows of each bill, by bill id as text. */
    public Map<String, List<Map<String, Object>>> getAttachments() {
        return attachments;
    }

    public void setAttachments(Map<String, List<Map<String, Object>>> attachments) {
        this.attachments = attachments;
    }

    public boolean isCheckWarning() {
        return checkWarning;
    }

    public void setCheckWarning(boolean checkWarning) {
        this.checkWarning = checkWarning;
    }

    /** The bill settings of the system parameters, read once for this call. */
    public BillSystemParam getBillSystemParam() {
        if (billSystemParam == null) {
            billSystemParam = SystemParamQueryUtil.getBillSystemParam();
        }
        return billSystemParam;
    }
}
