// Stand-in for the platform: a date field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateProp extends DynamicProperty {

    public DateProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
