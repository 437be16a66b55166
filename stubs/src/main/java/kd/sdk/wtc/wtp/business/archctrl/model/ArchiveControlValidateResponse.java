// Stand-in for the platform: the SDK's answer to an archive-control validation: success and the failures.
package kd.sdk.wtc.wtp.business.archctrl.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArchiveControlValidateResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean success;
    private final List<ArchiveControlValidateResult> failArchiveControlValidateResults;

    private ArchiveControlValidateResponse(boolean success, List<ArchiveControlValidateResult> results) {
        this.success = success;
        this.failArchiveControlValidateResults = results == null ? new ArrayList<>(0) : results;
    }

    public static ArchiveControlValidateResponse of(boolean success, List<ArchiveControlValidateResult> results) {
        return new ArchiveControlValidateResponse(success, results);
    }

    public boolean isSuccess() {
        return success;
    }

    public List<ArchiveControlValidateResult> getFailArchiveControlValidateResults() {
        return failArchiveControlValidateResults;
    }
}
