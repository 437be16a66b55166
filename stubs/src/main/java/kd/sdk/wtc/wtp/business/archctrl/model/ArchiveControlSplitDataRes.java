// Stand-in for the platform: the SDK's answer to an archive-control split: success and the new pieces.
package kd.sdk.wtc.wtp.business.archctrl.model;

import java.io.Serializable;
import java.util.List;

public class ArchiveControlSplitDataRes implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private List<ArchiveControlSplitData> newSplitDatas;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<ArchiveControlSplitData> getNewSplitDatas() {
        return newSplitDatas;
    }

    public void setNewSplitDatas(List<ArchiveControlSplitData> newSplitDatas) {
        this.newSplitDatas = newSplitDatas;
    }
}
