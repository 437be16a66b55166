// Stand-in for the platform: a property whose value is a collection of entry rows.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicCollectionProperty extends DynamicProperty {

    public DynamicCollectionProperty(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
