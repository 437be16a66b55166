// Stand-in for the platform: an icon field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class IconProp extends DynamicProperty {

    public IconProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
