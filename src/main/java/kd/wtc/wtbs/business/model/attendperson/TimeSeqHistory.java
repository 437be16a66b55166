/*
 * The dated-version facts of one history row as AttendPersonServiceImpl reads them before it
 * builds a TimeSeqInfoImpl: business id, version id, number and the bsed/bsled validity dates.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

public class TimeSeqHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long boid;
    private Long vid;
    private String number;
    private Date bsed;
    private Date bsled;

    public Long getBoid() {
        return boid;
    }

    public void setBoid(Long boid) {
        this.boid = boid;
    }

    public Long getVid() {
        return vid;
    }

    public void setVid(Long vid) {
        this.vid = vid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }
}
