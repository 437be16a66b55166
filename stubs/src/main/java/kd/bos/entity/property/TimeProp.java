// Stand-in for the platform: a time field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TimeProp extends DynamicProperty {

    public TimeProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
