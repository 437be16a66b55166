// Stand-in for the platform: a varchar field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class VarcharProp extends DynamicProperty {

    public VarcharProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
