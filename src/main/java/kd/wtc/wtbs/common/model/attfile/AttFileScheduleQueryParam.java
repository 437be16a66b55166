/*
 * Conditions of a query of the schedule rows linked to attendance files (work plans, shifts ...):
 * the files (one business id or a set), the data status of the linked file version, the date range
 * the rows must overlap, an extra filter, the fields to read and whether to load whole rows.
 */
package kd.wtc.wtbs.common.model.attfile;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileScheduleQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private QFilter qFilter;
    private long boId;
    private Set<Long> fileBoIdSet;
    private Set<String> fileHisStatus;
    private Date startDate;
    private Date endDate;
    private String properties;
    private Boolean load;

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public Set<Long> getFileBoIdSet() {
        return fileBoIdSet;
    }

    public void setFileBoIdSet(Set<Long> fileBoIdSet) {
        this.fileBoIdSet = fileBoIdSet;
    }

    public Set<String> getFileHisStatus() {
        return fileHisStatus;
    }

    public void setFileHisStatus(Set<String> fileHisStatus) {
        this.fileHisStatus = fileHisStatus;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Boolean getLoad() {
        return load;
    }

    public void setLoad(Boolean load) {
        this.load = load;
    }
}
