// Stand-in for the platform: a bill form without a screen (see RecordingFormView), over one bill row.
package kd.bos.mvc.bill;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import stubs.platform.RecordingFormView;

public class BillView extends RecordingFormView {

    public BillView(BillShowParameter showParameter, DynamicObject bill) {
        super(showParameter, bill);
    }
}
