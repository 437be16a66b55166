// Stand-in for the platform: an amount field's property (a decimal with its scale).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class AmountProp extends DecimalProp {

    public AmountProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
