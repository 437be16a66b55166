/*
 * Cuts one archive-control date span in two stages. split() first cuts it by attendance period
 * through splitByPeriodSch. It then passes every resulting piece through splitByMinBizDate and
 * joins the outputs. Subclasses supply both stages and see only the shared context passed in.
 */
package kd.wtc.wtbs.business.archctrl.split;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitData;
import kd.wtc.wtbs.business.archctrl.model.ArchiveControlSplitDataContext;

/**
 * description: 档案控制日抽象
 */
public abstract class AbstractArchiveControlSplit implements IArchiveControlSplit {

    @Override
    public List<ArchiveControlSplitData> split(ArchiveControlSplitDataContext context,
                                               ArchiveControlSplitData data) {
        List<ArchiveControlSplitData> resList = new ArrayList<>();
        List<ArchiveControlSplitData> splitDataList = splitByPeriodSch(context,data);
        for (ArchiveControlSplitData splitData : splitDataList) {
            // A period piece can yield several pieces of its own, so they are added in bulk,
            // keeping period order and the order returned within each period.
            resList.addAll(splitByMinBizDate(context,splitData));
        }
        return resList;
    }

    /**
     * 模板方法，按考勤期间进行分割
     */
    protected abstract List<ArchiveControlSplitData> splitByPeriodSch(ArchiveControlSplitDataContext context,
                                                                      ArchiveControlSplitData data);

    /**
     * 模板方法，按最小业务日进行分割
     */
    protected abstract List<ArchiveControlSplitData> splitByMinBizDate(ArchiveControlSplitDataContext context,
                                                                       ArchiveControlSplitData data);
}
