// Stand-in for the platform: a form's data model backed by one DynamicObject; values are read and
// written on that row (an id on a reference field as the referred row), and entry values on the
// given row of the entry; a value set counts as changed by the business.
package stubs.platform;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;

public class DynamicObjectDataModel extends AbstractFormDataModel {

    private final DynamicObject data;

    public DynamicObjectDataModel(DynamicObject data) {
        this.data = data;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return data;
    }

    /** The type of the model's entity (the stand-in's metadata of the row's entity). */
    @Override
    public kd.bos.entity.MainEntityType getDataEntityType() {
        return DataStore.type(data.getDynamicObjectType().getName());
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject entryRow = entryRowOf(key, row);
        return entryRow == null ? getValue(key) : entryRow.get(key);
    }

    /** An id set on a field that refers to another entity becomes that entity's row, as base data does. */
    @Override
    public void setValue(String key, Object value) {
        String refEntity = data.getDynamicObjectType().getRefEntity(key);
        data.set(key, refEntity == null || value == null || value instanceof DynamicObject ? value
                : DataStore.reference(refEntity, value));
        bizChanged(data, key);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject entryRow = entryRowOf(key, row);
        if (entryRow == null) {
            setValue(key, value);
        } else {
            entryRow.set(key, value);
            bizChanged(entryRow, key);
        }
    }

    private static void bizChanged(DynamicObject row, String key) {
        row.getDataEntityState().setBizChanged(row.getDynamicObjectType().getProperty(key).getOrdinal(), true);
    }

    /** The row of the entry that holds the field, when some entry's rows carry it. */
    private DynamicObject entryRowOf(String key, int row) {
        for (String entry : data.getDynamicObjectType().entryTypes().keySet()) {
            DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
            if (row >= 0 && row < rows.size() && rows.get(row).containsProperty(key)) {
                return rows.get(row);
            }
        }
        return null;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return data.getDynamicObjectType().getProperties().get(key);
    }

    @Override
    public void beginInit() {
        // no events are raised while values are set, so there is nothing to hold back
    }

    @Override
    public void endInit() {
    }

    @Override
    public void updateCache() {
        // the row is the model's only state
    }
}
