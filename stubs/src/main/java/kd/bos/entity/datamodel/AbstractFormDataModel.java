// Stand-in for the platform: the base of a form's data model; new entry rows are added at the end
// of the entry, filled from a TableValueSetter.
package kd.bos.entity.datamodel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public abstract class AbstractFormDataModel implements IDataModel {

    private boolean dataChanged;

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int count = setter.getFields().values().stream().mapToInt(values -> values.length).max().orElse(0);
        for (int i = 0; i < count; i++) {
            DynamicObject row = rows.addNew();
            for (Map.Entry<String, Object[]> field : setter.getFields().entrySet()) {
                row.set(field.getKey(), i < field.getValue().length ? field.getValue()[i] : null);
            }
        }
    }
}
