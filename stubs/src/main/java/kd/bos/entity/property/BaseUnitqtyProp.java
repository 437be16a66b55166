// Stand-in for the platform: a base-unit quantity field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BaseUnitqtyProp extends DynamicProperty {

    public BaseUnitqtyProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
