package kd.wtc.wtbs.business.archctrl.split;

import java.util.List;

import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitData;
import kd.wtc.wtbs.business.archctrl.model.ArchiveControlSplitDataContext;

/**
 * 归档控制数据拆分接口
 */
public interface IArchiveControlSplit {

    /**
     * 根据下列两个规则进行拆分
     * ①根据考勤基础数据的时间范围、归档控制的时间范围，进行分割：
     * 起始时间判断：起始时间小于基础数据起始时间，则将起始时间置为基础数据起始时间
     * 终止时间判断：终止时间大于基础数据终止时间，则将终止时间置为基础数据终止时间
     * ②根据最小业务数据进行分割
     *
     * @param context                 上下文
     * @param archiveControlSplitData 归档控制数据
     * @return 归档控制拆分数据
     */
    List<ArchiveControlSplitData> split(ArchiveControlSplitDataContext context, ArchiveControlSplitData archiveControlSplitData);

}
