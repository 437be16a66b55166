// Stand-in for the platform: a data row an operation validates, with the id of the bill it belongs to.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

    private final DynamicObject dataEntity;
    private final int rowIndex;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this(dataEntity, 0);
    }

    /** A row at its index among the rows the operation validates (for an entry row, its row in the entry). */
    public ExtendedDataEntity(DynamicObject dataEntity, int rowIndex) {
        this.dataEntity = dataEntity;
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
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
