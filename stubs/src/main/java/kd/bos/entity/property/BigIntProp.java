// Stand-in for the platform: a big integer field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BigIntProp extends DynamicProperty {

    public BigIntProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
