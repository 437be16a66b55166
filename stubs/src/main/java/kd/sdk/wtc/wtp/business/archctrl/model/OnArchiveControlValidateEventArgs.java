// Stand-in for the platform: the SDK's event args of the plug-in called before archive-control
// validation: the request, and what the plug-in chose to skip (all, or some attendance files).
package kd.sdk.wtc.wtp.business.archctrl.model;

import java.util.HashSet;
import java.util.Set;

public class OnArchiveControlValidateEventArgs {

    private final ArchiveControlValidateRequest request;
    private boolean skipAll;
    private final Set<Long> skipAttFileBoIds = new HashSet<>();

    public OnArchiveControlValidateEventArgs(ArchiveControlValidateRequest request) {
        this.request = request;
    }

    public ArchiveControlValidateRequest getRequest() {
        return request;
    }

    public boolean isSkipAll() {
        return skipAll;
    }

    public void setSkipAll(boolean skipAll) {
        this.skipAll = skipAll;
    }

    public Set<Long> getSkipAttFileBoIds() {
        return skipAttFileBoIds;
    }
}
