// Stand-in for the platform: the type of an entry (child rows) of an entity.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends EntityType {

    public EntryType(String name, DynamicObjectType parent) {
        super(name, parent);
    }
}
