// Stand-in for the platform: the data behind a form, one data row with its entries.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Declares only part of the platform's form data model interface.
 */
public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    kd.bos.entity.MainEntityType getDataEntityType();

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entryKey);

    IDataEntityProperty getProperty(String key);

    void beginInit();

    void endInit();

    void updateCache();

    void setDataChanged(boolean dataChanged);
}
