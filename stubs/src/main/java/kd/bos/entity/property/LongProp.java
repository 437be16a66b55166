// Stand-in for the platform: a long integer field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LongProp extends DynamicProperty {

    public LongProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
