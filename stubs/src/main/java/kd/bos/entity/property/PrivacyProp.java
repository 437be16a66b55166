// Stand-in for the platform: a privacy (masked) field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class PrivacyProp extends DynamicProperty {

    public PrivacyProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
