// Stand-in for the platform: an exchange rate field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ExchangeRateProp extends DynamicProperty {

    public ExchangeRateProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
