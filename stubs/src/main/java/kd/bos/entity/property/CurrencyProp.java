// Stand-in for the platform: a currency field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class CurrencyProp extends DynamicProperty {

    public CurrencyProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
