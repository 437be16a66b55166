// Stand-in for the platform: a flex (auxiliary) field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FlexProp extends DynamicProperty {

    public FlexProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
