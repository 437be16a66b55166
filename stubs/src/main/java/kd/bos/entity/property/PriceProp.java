// Stand-in for the platform: a price field's property (a decimal with its scale).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class PriceProp extends DecimalProp {

    public PriceProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
