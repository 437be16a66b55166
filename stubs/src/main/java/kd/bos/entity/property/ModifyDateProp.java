// Stand-in for the platform: a modification time field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ModifyDateProp extends DynamicProperty {

    public ModifyDateProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
