// Stand-in for the platform: an attachment field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AttachmentProp extends DynamicProperty {

    public AttachmentProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
