// Stand-in for the platform: a property that refers to rows of another (base data) entity; the
// stand-in's types make one when a test or example declares the reference (setRefEntity).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BasedataProp extends DynamicComplexProperty implements IBasedataField {

    private final String baseEntityId;
    private String displayProp = "name";

    public BasedataProp(String name, DynamicObjectType parent, int ordinal, String baseEntityId) {
        super(name, parent, ordinal, baseEntityId);
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }
}
