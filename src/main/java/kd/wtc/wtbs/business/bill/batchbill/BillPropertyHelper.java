/*
 * Fills the model of a batch bill's entry editing form from the source bill: every field of the
 * form (but its id) takes the value of the source entry row at the given index, or of the source
 * bill when the row has no such field. The property map names, for a form field (target), the
 * source field to read instead of the field of the same name. Entry collections are not copied.
 */
package kd.wtc.wtbs.business.bill.batchbill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;

public class BillPropertyHelper {

    private final IDataModel model;
    private final DynamicObject sourceBill;
    private final int entryRowIndex;
    private Map<String, String> propertyMap = Collections.emptyMap();

    public BillPropertyHelper(IDataModel model, DynamicObject sourceBill, int entryRowIndex) {
        this.model = model;
        this.sourceBill = sourceBill;
        this.entryRowIndex = entryRowIndex;
    }

    /** Form field (target) -> source field; null keeps the same names. */
    public void setPropertyMap(Map<String, String> propertyMap) {
        this.propertyMap = propertyMap == null ? Collections.emptyMap() : propertyMap;
    }

    public void setModelDataValue() {
        DynamicObjectCollection entries = sourceBill.getDynamicObjectCollection("entryentity");
        DynamicObject sourceRow = entryRowIndex >= 0 && entries != null && entryRowIndex < entries.size()
                ? entries.get(entryRowIndex) : null;
        for (IDataEntityProperty property : new ArrayList<>(model.getDataEntity().getDataEntityType().getProperties())) {
            String target = property.getName();
            if ("id".equals(target)) {
                continue;
            }
            String source = propertyMap.getOrDefault(target, target);
            DynamicObject from = sourceRow != null && sourceRow.containsProperty(source) ? sourceRow
                    : sourceBill.containsProperty(source) ? sourceBill : null;
            Object value = from == null ? null : from.get(source);
            if (from != null && !(value instanceof DynamicObjectCollection)) {
                model.setValue(target, value);
            }
        }
    }
}
