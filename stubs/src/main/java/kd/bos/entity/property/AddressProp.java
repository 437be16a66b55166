// Stand-in for the platform: an address field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AddressProp extends DynamicProperty {

    public AddressProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
