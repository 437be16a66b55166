// Stand-in for the platform: one object of a batch permission check: a row id and its org.
package kd.bos.permission.model;

public class CheckDimObjParam {

    private long id;
    private long dimensionOrg;

    public void setId(long id) {
        this.id = id;
    }

    public long getDimensionOrg() {
        return dimensionOrg;
    }

    public void setDimensionOrg(long dimensionOrg) {
        this.dimensionOrg = dimensionOrg;
    }
}
