// Stand-in for the platform: the property of an entity that holds an entry (its child rows).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityType;

public class EntryProp extends DynamicCollectionProperty {

    private final EntityType itemType;

    public EntryProp(String name, DynamicObjectType parent, int ordinal, EntityType itemType) {
        super(name, parent, ordinal);
        this.itemType = itemType;
    }

    /** The type of the entry's rows. */
    public EntityType getItemType() {
        return itemType;
    }
}
