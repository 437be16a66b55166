/*
 * The calculation state of an attendance file: accounted, stored and locked up to which dates.
 */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds three independent boxed dates plus a business id; none of them is checked against the
 * others, and each stays null until set.
 */
public class ComputeCheck implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long boid;
    /**
     * The class imposes no order between accountTo, storageto and lockTo; any rule between them is
     * up to the code that fills or reads them.
     */
    private Date accountTo;
    private Date storageto;
    private Date lockTo;

    public Long getBoid() {
        return boid;
    }

    public void setBoid(Long boid) {
        this.boid = boid;
    }

    public Date getAccountTo() {
        return accountTo;
    }

    public void setAccountTo(Date accountTo) {
        this.accountTo = accountTo;
    }

    public Date getStorageto() {
        return storageto;
    }

    public void setStorageto(Date storageto) {
        this.storageto = storageto;
    }

    public Date getLockTo() {
        return lockTo;
    }

    public void setLockTo(Date lockTo) {
        this.lockTo = lockTo;
    }
}
