// Stand-in for the platform: the SDK's event before the self-service home page opens an apply
// page, with that page's show parameter.
package kd.sdk.wtc.wtss.business.homepage;

import kd.bos.form.FormShowParameter;

public class BeforeShowApplyPageEventArgs {

    private final FormShowParameter formShowParameter;

    public BeforeShowApplyPageEventArgs(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
