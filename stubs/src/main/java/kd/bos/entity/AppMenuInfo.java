// Stand-in for the platform: a menu of an app: its id, name and the form (and entity) it opens.
package kd.bos.entity;

public class AppMenuInfo {

    private final String id;
    private final String name;
    private final String formId;
    private final String entityNumber;

    public AppMenuInfo(String id, String name, String formId, String entityNumber) {
        this.id = id;
        this.name = name;
        this.formId = formId;
        this.entityNumber = entityNumber;
    }

    public String getId() {
        return id;
    }

    public String getFormId() {
        return formId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
