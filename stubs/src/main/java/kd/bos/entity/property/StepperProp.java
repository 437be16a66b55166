// Stand-in for the platform: a stepper field's property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class StepperProp extends DynamicProperty {

    public StepperProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
