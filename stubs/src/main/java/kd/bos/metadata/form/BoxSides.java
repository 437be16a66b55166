// Stand-in for the platform: the four sides (top, right, bottom, left) that a control's border,
// margin and padding each give in its style ("2px_solid_red", "10px").
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class BoxSides {

    private String top;
    private String right;
    private String bottom;
    private String left;

    public void setTop(String top) {
        this.top = top;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    /** The sides that are set, by name. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        putIfSet(map, "t", top);
        putIfSet(map, "r", right);
        putIfSet(map, "b", bottom);
        putIfSet(map, "l", left);
        return map;
    }

    private static void putIfSet(Map<String, Object> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
