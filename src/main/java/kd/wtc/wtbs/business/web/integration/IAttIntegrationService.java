/*
 * Attendance integration with other apps: jumping from a page to the payroll attendance push task.
 */
package kd.wtc.wtbs.business.web.integration;

import kd.bos.form.IFormView;

public interface IAttIntegrationService {

    /** Opens the payroll attendance push task page from the calling view. */
    void jumpPayAttPushTask(IFormView view);
}
