// Stand-in for the platform: a print count field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class PrintCountProp extends DynamicProperty {

    public PrintCountProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
