// Stand-in for the platform: the type of a query entity, a view over the rows of another entity.
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {

    private final String entityName;

    public QueryEntityType(String name, String entityName) {
        super(name);
        this.entityName = entityName;
    }

    /** The number of the entity whose rows the query shows. */
    public String getEntityName() {
        return entityName;
    }
}
