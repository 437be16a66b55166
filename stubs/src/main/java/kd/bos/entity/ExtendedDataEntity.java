// Stand-in for the platform: a data row an operation validates, with the id of the bill it belongs to.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** The id of the bill: the row's own, or that of the bill an entry row sits in. */
    public Object getBillPkId() {
        DynamicObject bill = dataEntity;
        while (bill.getParent() instanceof DynamicObject) {
            bill = (DynamicObject) bill.getParent();
        }
        return bill.getPkValue();
    }
}
