// Stand-in for the platform: a creation time field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class CreateDateProp extends DynamicProperty {

    public CreateDateProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
