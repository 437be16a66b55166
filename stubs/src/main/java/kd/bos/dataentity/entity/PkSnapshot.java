// Stand-in for the platform: the primary keys a row had in one table when it was loaded.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class PkSnapshot implements Serializable {

    private static final long serialVersionUID = 1L;

    public String TableName;
    public Object[] Oids;
    private boolean loaded;

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
