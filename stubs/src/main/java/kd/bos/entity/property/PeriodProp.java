// Stand-in for the platform: a period field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class PeriodProp extends DynamicProperty {

    public PeriodProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
