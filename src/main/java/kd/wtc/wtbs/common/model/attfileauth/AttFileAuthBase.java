/*
 * A referenced base record of an attendance file (org, position, group ...): its business id, name and number.
 */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

public class AttFileAuthBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long boid;
    private String name;
    private String number;

    public Long getBoid() {
        return boid;
    }

    public void setBoid(Long boid) {
        this.boid = boid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
