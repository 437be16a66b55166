// Stand-in for the platform SDK: a shift as extension plug-ins see it.
package kd.sdk.wtc.wtbs.common.dto.shift;

import java.io.Serializable;

public class ShiftDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long boId;
    private String name;
    private boolean off;
    private boolean offNonPlan;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public boolean isOffNonPlan() {
        return offNonPlan;
    }

    public void setOffNonPlan(boolean offNonPlan) {
        this.offNonPlan = offNonPlan;
    }
}
