// Stand-in for the platform: a quantity field's property (a decimal with its scale).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class QtyProp extends DecimalProp {

    public QtyProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
