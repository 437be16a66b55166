// Stand-in for the platform: a geographic point field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class GeoPointProp extends DynamicProperty {

    public GeoPointProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
