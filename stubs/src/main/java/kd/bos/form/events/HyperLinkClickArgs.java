// Stand-in for the platform: the event of a click on a hyperlink field (the click event's source is
// the control clicked); a plug-in may cancel it.
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickArgs {

    private final EventObject hyperLinkClickEvent;
    private final String fieldName;
    private boolean cancel;

    public HyperLinkClickArgs(EventObject hyperLinkClickEvent, String fieldName) {
        this.hyperLinkClickEvent = hyperLinkClickEvent;
        this.fieldName = fieldName;
    }

    public EventObject getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
