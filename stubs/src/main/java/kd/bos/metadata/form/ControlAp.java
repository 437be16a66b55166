// Stand-in for the platform: the design-time metadata of a control; createControl gives the map
// that is sent to the client (id, key, type, name, size, colours, style).
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public abstract class ControlAp<T> {

    private String id;
    private String key;
    private LocaleString name;
    private LocaleString width;
    private LocaleString height;
    private String foreColor;
    private String backColor;
    private Style style;
    private int grow = -1;
    private int shrink = -1;

    public String getId() {
        return id == null ? key : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    /** The control's type name as the client knows it. */
    protected abstract String getType();

    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", getId());
        map.put("key", key);
        map.put("type", getType());
        if (name != null) {
            map.put("name", name.getLocaleValue());
        }
        if (width != null) {
            map.put("w", width.getLocaleValue());
        }
        if (height != null) {
            map.put("h", height.getLocaleValue());
        }
        if (foreColor != null) {
            map.put("fc", foreColor);
        }
        if (backColor != null) {
            map.put("bc", backColor);
        }
        if (grow >= 0) {
            map.put("grow", grow);
        }
        if (shrink >= 0) {
            map.put("shrink", shrink);
        }
        if (style != null) {
            map.put("s", style.toMap());
        }
        return map;
    }
}
