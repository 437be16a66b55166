// Stand-in for the platform: the HR rule control that edits a condition expression; it holds the
// expression (JSON text), the date it shows conditions for and its page state.
package kd.bos.ext.hr.ruleengine.controls;

public class TargetCondition extends RuleControl {

    private String value;
    private String date;
    private String pageState;

    public TargetCondition(String key) {
        super(key);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void clearAll() {
        this.value = null;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPageState() {
        return pageState;
    }

    public void setPageState(String pageState) {
        this.pageState = pageState;
    }
}
