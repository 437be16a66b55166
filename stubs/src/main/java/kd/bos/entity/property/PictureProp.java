// Stand-in for the platform: a picture field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class PictureProp extends DynamicProperty {

    public PictureProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
