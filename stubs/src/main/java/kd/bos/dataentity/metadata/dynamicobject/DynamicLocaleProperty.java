// Stand-in for the platform: the property that holds the per-language rows of a multi-language
// field.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicLocaleProperty extends DynamicProperty {

    public DynamicLocaleProperty(String name, DynamicObjectType parent, int ordinal) {
        super(name, parent, ordinal);
    }
}
