/*
 * What an archive-control check of bills (BillArchiveControlService, VaTpArchiveControlCommonService)
 * is given: the bills, the field names of their kind, the operation (key and shown name), the
 * bill type, and the app and entity rights are checked on. Batch bills report per attendance
 * file instead of per entry row.
 */
package kd.wtc.wtbs.common.archctrl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

public class BillArchiveControlCheckParam {

    private final List<DynamicObject> billDys;
    private final IBillEntityProp billEntityProp;
    private final String opKey;
    private String opName;
    private BillTypeEnum billTypeEnum;
    private String appId;
    private String entityId;
    private boolean batch;

    public BillArchiveControlCheckParam(List<DynamicObject> billDys, IBillEntityProp billEntityProp, String opKey) {
        this.billDys = billDys;
        this.billEntityProp = billEntityProp;
        this.opKey = opKey;
    }

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    public IBillEntityProp getBillEntityProp() {
        return billEntityProp;
    }

    public String getOpKey() {
        return opKey;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public BillTypeEnum getBillTypeEnum() {
        return billTypeEnum;
    }

    public void setBillTypeEnum(BillTypeEnum billTypeEnum) {
        this.billTypeEnum = billTypeEnum;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }
}
