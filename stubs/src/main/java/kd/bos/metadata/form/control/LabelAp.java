// Stand-in for the platform: the metadata of a label (its text is the name).
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<LabelAp> {

    private int fontSize;
    private boolean clickable;

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    protected String getType() {
        return "label";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        if (fontSize > 0) {
            map.put("fs", fontSize);
        }
        map.put("clickable", clickable);
        return map;
    }
}
