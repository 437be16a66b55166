// Stand-in for the platform: a large text field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LargeTextProp extends DynamicProperty {

    public LargeTextProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
