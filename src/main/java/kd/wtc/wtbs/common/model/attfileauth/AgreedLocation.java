/*
 * The agreed work location of an attendance file's person.
 */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

/**
 * A Serializable holder of three boxed or text fields, all null until set, keyed by its own id
 * rather than by a business id.
 */
public class AgreedLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The plain id of the location; the AttFileAuthBase records elsewhere in this package carry a
     * boid instead.
     */
    private Long id;
    private String name;
    private String number;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
