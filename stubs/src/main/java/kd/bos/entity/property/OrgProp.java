// Stand-in for the platform: an organisation field's property (base data of an org entity).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class OrgProp extends BasedataProp {

    public OrgProp(String name, DynamicObjectType parent, int ordinal, String baseEntityId) {
        super(name, parent, ordinal, baseEntityId);
    }
}
