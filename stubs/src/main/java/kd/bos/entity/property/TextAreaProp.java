// Stand-in for the platform: a text area field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextAreaProp extends DynamicProperty {

    public TextAreaProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
