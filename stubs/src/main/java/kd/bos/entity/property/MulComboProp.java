// Stand-in for the platform: a multi-select drop-down field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulComboProp extends ComboProp {

    public MulComboProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
