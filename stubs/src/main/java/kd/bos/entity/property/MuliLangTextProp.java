// Stand-in for the platform: a multi-language text field's property; its value is an OrmLocaleValue.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MuliLangTextProp extends DynamicProperty {

    public MuliLangTextProp(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
