// Stand-in for the platform: the type of a DynamicObject, its properties made on demand (safe for
// concurrent use).
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityType;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final DynamicObjectType parent;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, EntityType> entries = new ConcurrentHashMap<>();
    private final Map<String, String> refEntities = new ConcurrentHashMap<>();
    private String alias;

    public DynamicObjectType(String name) {
        this(name, null);
    }

    public DynamicObjectType(String name, DynamicObjectType parent) {
        this.name = name;
        this.parent = parent;
        this.alias = "t_" + name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DynamicObjectType getParent() {
        return parent;
    }

    public String getAlias() {
        return alias;
    }

    /** The number of the entity the type extends; the stand-in's types are their own entity. */
    public String getExtendName() {
        return name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    /** Any property can be set: the first set of a name adds it to the type. */
    public synchronized DynamicProperty registerProperty(String name) {
        DynamicProperty property = getProperty(name);
        if (property == null) {
            property = new DynamicProperty(name, this, properties.size());
            properties.add(property);
        }
        return property;
    }

    /** The property becomes the entry's property (an EntryProp), keeping its place and alias. */
    public void markEntry(String name) {
        if (!(getProperty(name) instanceof kd.bos.entity.property.EntryProp)) {
            declare(name, (key, parent, ordinal) -> new kd.bos.entity.property.EntryProp(key, parent, ordinal, entryType(key)));
        }
    }

    public boolean isEntryProperty(String name) {
        return entries.containsKey(name);
    }

    public EntityType entryType(String name) {
        return entries.computeIfAbsent(name, key -> new kd.bos.entity.EntryType(key, this));
    }

    public Map<String, EntityType> entryTypes() {
        return entries;
    }

    /** Declares that a property refers to rows of another entity, so an id in it loads that row. */
    public synchronized void setRefEntity(String property, String entityNumber) {
        refEntities.put(property, entityNumber);
        // the property becomes a base data property of that entity
        declare(property, (name, parent, ordinal) -> new kd.bos.entity.property.BasedataProp(name, parent, ordinal, entityNumber));
    }

    /** Makes a property (name, parent type, ordinal) of a declared kind. */
    public interface PropertyMaker<P extends DynamicProperty> {
        P make(String name, DynamicObjectType parent, int ordinal);
    }

    /** Declares the kind of a property (a ComboProp, TextProp ...), as its form metadata would; it keeps its place, alias and name shown. */
    public synchronized <P extends DynamicProperty> P declare(String property, PropertyMaker<P> maker) {
        DynamicProperty old = registerProperty(property);
        P declared = maker.make(property, this, old.getOrdinal());
        declared.setAlias(old.getAlias());
        declared.setDisplayName(old.getDisplayName());
        properties.set(properties.indexOf(old), declared);
        return declared;
    }

    public String getRefEntity(String property) {
        return refEntities.get(property);
    }
}
