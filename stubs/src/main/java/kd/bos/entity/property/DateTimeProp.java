// Stand-in for the platform: a date-time field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateTimeProp extends DynamicProperty {

    public DateTimeProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
