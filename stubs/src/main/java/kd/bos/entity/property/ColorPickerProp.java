// Stand-in for the platform: a colour picker field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ColorPickerProp extends DynamicProperty {

    public ColorPickerProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
