// Stand-in for the platform: a decimal field's property with its scale.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {

    private int scale;

    public DecimalProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
