// Stand-in for the platform: the list control of a list form, showing the rows of an entity;
// refreshing it does nothing, as there is no screen.
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {

    private final String entityId;

    public BillList(String key, String entityId) {
        super(key);
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void refresh() {
    }
}
