/*
 * Plain mutable holder for one employment stage of an employee: entry, end and actual departure
 * dates under an id. It has no builder or time-line base, and callers fill it field by field
 * through setters.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

/**
 * 人员在职信息
 */
public class EmpStage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private long       id;

    /**
     * 员工id
     */
    private Long        employee;

    /**
     * 入职日期
     */
    private Date        entrydate;

    /**
     * 离职日期
     */
    private Date        enddate;

    /**
     * 实际离职日期
     */
    private Date        departdate;

    /**
     * id is a primitive long, so an unset id reads as 0, while employee and the dates are objects
     * and read as null.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getEmployee() {
        return employee;
    }

    public void setEmployee(Long employee) {
        this.employee = employee;
    }

    public Date getEntrydate() {
        return entrydate;
    }

    public void setEntrydate(Date entrydate) {
        this.entrydate = entrydate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public Date getDepartdate() {
        return departdate;
    }

    public void setDepartdate(Date departdate) {
        this.departdate = departdate;
    }

    @Override
    public String toString() {
        // Shows every field, and dates that were never set print as the word null.
        return "EmpStage{" + "id=" + id + ", employee=" + employee + ", entrydate=" + entrydate
               + ", enddate=" + enddate + ", departdate=" + departdate + '}';
    }

}
