package kd.wtc.wtbs.business.archctrl.split;

import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitDataReq;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitDataRes;

/**
 * 归档控制拆分接口
 */
public interface IArchiveControlSplitService {

    /**
     * 根据考勤归档类型归档控制的数据进行拆分
     *
     * @param req 请求参数
     * @return 归档控制拆分数据
     */
    ArchiveControlSplitDataRes split(ArchiveControlSplitDataReq req);

}
