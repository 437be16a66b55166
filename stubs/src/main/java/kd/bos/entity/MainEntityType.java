// Stand-in for the platform: the type of an entity (a form's data), kept in the stand-in's metadata.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends EntityType {

    private String appId;
    private final LocaleString displayName;
    private final java.util.Set<String> permissionItems = new java.util.LinkedHashSet<>();
    private PermissionControlType permissionControlType = new PermissionControlType();
    private final Map<String, Map<String, Object>> operations = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name, null);
        this.displayName = new LocaleString(name);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    /** The permission items registered on the entity (the host adds them). */
    public java.util.Set<String> getPermissionItems() {
        return permissionItems;
    }

    /** The operations of the entity by key, each as its settings (see FormOperate); the host adds them. */
    public Map<String, Map<String, Object>> getOperations() {
        return operations;
    }

    public PermissionControlType getPermissionControlType() {
        return permissionControlType;
    }

    public void setPermissionControlType(PermissionControlType permissionControlType) {
        this.permissionControlType = permissionControlType;
    }

    /** This entity and every entry under it, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        collectEntries(this, all);
        return all;
    }

    /** The plain fields of this entity and of its entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        for (EntityType type : getAllEntities().values()) {
            for (IDataEntityProperty property : type.getProperties()) {
                if (!type.isEntryProperty(property.getName())) {
                    all.putIfAbsent(property.getName(), property);
                }
            }
        }
        return all;
    }

    public Map<String, IDataEntityProperty> getFields() {
        return getAllFields();
    }

    private static void collectEntries(DynamicObjectType type, Map<String, EntityType> all) {
        for (EntityType entry : type.entryTypes().values()) {
            all.put(entry.getName(), entry);
            collectEntries(entry, all);
        }
    }
}
