// Stand-in for the platform: a check box (boolean) field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BooleanProp extends DynamicProperty {

    public BooleanProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
