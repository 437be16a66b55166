// Stand-in for the platform: a property whose value is a row of another type (a reference); its
// complex type is the stand-in's type of that entity.
package kd.bos.dataentity.metadata.dynamicobject;

import stubs.platform.DataStore;

public class DynamicComplexProperty extends DynamicProperty {

    private final String complexTypeName;

    public DynamicComplexProperty(String name, DynamicObjectType parent, int ordinal, String complexTypeName) {
        super(name, parent, ordinal);
        this.complexTypeName = complexTypeName;
    }

    public DynamicObjectType getComplexType() {
        return complexTypeName == null ? null : DataStore.type(complexTypeName);
    }
}
