// Stand-in for the platform: an integer field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class IntegerProp extends DynamicProperty {

    public IntegerProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
