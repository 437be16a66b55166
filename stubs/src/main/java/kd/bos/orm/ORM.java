// Stand-in for the platform: the ORM's id generation (ids from the stand-in's id service).
package kd.bos.orm;

import kd.bos.id.ID;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** count new ids for rows of the entity. */
    public long[] genLongIds(String entityNumber, int count) {
        return ID.genLongIds(count);
    }
}
