// Stand-in for the platform: the metadata of a flex panel, a container whose items are laid out
// in a row or column; its control map carries the items' maps.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp<FlexPanelAp> {

    private final List<ControlAp<?>> items = new ArrayList<>();
    private boolean wrap;
    private String direction;
    private String alignItems;
    private String justifyContent;

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setAlignItems(String alignItems) {
        this.alignItems = alignItems;
    }

    public void setJustifyContent(String justifyContent) {
        this.justifyContent = justifyContent;
    }

    @Override
    protected String getType() {
        return "flexpanel";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        map.put("wrap", wrap);
        if (direction != null) {
            map.put("direction", direction);
        }
        if (alignItems != null) {
            map.put("alignItems", alignItems);
        }
        if (justifyContent != null) {
            map.put("justifyContent", justifyContent);
        }
        map.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return map;
    }
}
