/*
 * One place of a rule's condition expression: a condition name and the word (and/or) that joins
 * it to the next one.
 */
package kd.wtc.wtbs.business.daterange.access;

import java.io.Serializable;

public class ExpressType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String logical;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogical() {
        return logical;
    }

    public void setLogical(String logical) {
        this.logical = logical;
    }
}
