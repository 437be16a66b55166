// Stand-in for the platform: one place of a rule condition's expression: a condition name with the
// brackets before and after it and the word (and/or) that joins it to the next one.
package kd.bos.ext.hr.ruleengine.infos;

import java.io.Serializable;

public class ConditionExpressInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String leftBracket;
    private String name;
    private String rightBracket;
    private String logical;

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public String getLogical() {
        return logical;
    }

    public void setLogical(String logical) {
        this.logical = logical;
    }
}
