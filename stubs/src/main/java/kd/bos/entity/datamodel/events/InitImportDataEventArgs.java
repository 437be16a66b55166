// Stand-in for the platform: the event in which a form's import initializes its data rows.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class InitImportDataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    public InitImportDataEventArgs(Object source) {
        super(source);
    }
}
