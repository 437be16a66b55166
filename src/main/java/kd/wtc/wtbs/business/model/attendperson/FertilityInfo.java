/*
 * One fertility record of an employee (hrpi_fertilityinfo): birthday, number of children and
 * the id of the procreation mode.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

/**
 * A plain serializable holder: each field has one getter and one setter, nothing is validated or
 * derived, and the values come only from whoever calls the setters.
 */
public class FertilityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private Date birthday;
    /**
     * Primitive like id and procreatMode, so it reads 0 until set, and an unset value cannot be
     * told apart from a stored 0.
     */
    private int childrenNumber;
    private long procreatMode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public int getChildrenNumber() {
        return childrenNumber;
    }

    public void setChildrenNumber(int childrenNumber) {
        this.childrenNumber = childrenNumber;
    }

    public long getProcreatMode() {
        return procreatMode;
    }

    public void setProcreatMode(long procreatMode) {
        this.procreatMode = procreatMode;
    }
}
