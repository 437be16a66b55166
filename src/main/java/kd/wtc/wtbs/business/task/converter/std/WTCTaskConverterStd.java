/*
 * Converts calculation task details to and from sharding-detail objects for the standard
 * calculation path; only the sharding conversions do work, and every dynamic-object hook is left
 * empty. convert2ShardingDetail copies the employee, attendance file, file bo and org ids onto a
 * new WTCTaskCalShardingDetail. afterConvert2TaskDetail copies those ids and the attendance tag id
 * back onto a task detail, then resets its run state.
 */
package kd.wtc.wtbs.business.task.converter.std;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;

public class WTCTaskConverterStd extends AbstractWTCCalTaskConverter {

    @Override
    public void afterTransferTaskDetailDynAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {

    }

    @Override
    public void afterTransferTaskDetailDynCoreAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {

    }

    @Override
    public void afterTransferTaskDetailDynPermAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {

    }

    @Override
    public void afterTransferTaskDetailDynInfoAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {

    }

    @Override
    public void afterConvert2TaskDetailDyn(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {

    }

    @Override
    public void afterConvert2TaskDetail(DynamicObject taskDetailDyn, WTCCalTaskDetailEntity taskDetail) {

    }

    @Override
    public void afterConvert2TaskDetail(Object shardingDetail, WTCCalTaskDetailEntity taskDetail) {
        // The cast needs a WTCTaskCalShardingDetail; any other object passed here throws
        // ClassCastException.
        WTCTaskCalShardingDetail calShardingDetail = (WTCTaskCalShardingDetail)shardingDetail;
        taskDetail.setEmployeeId(calShardingDetail.getEmployeeId());
        taskDetail.setAttFileId(calShardingDetail.getAttFileId());
        taskDetail.setAttFileBoId(calShardingDetail.getAttFileBoId());
        taskDetail.setAttTagId(calShardingDetail.getAttTagId());
        taskDetail.setOrgId(calShardingDetail.getOrgId());
        // The real start and end dates and the exception code and info are cleared, and the state
        // is set to ACCOUNTING. A detail rebuilt from a sharding detail therefore starts as a new
        // run, with no dates or error left over from an earlier one.
        taskDetail.setRealCalStartDate(null);
        taskDetail.setRealCalEndDate(null);
        taskDetail.setTaskDetailState(WTCTaskDetailStatus.ACCOUNTING);
        taskDetail.setExCode(null);
        taskDetail.setExInfo(null);
    }

    @Override
    public Object convert2ShardingDetail(WTCCalTaskDetailEntity detail) {
        // Only the four ids are set here; state, dates and tag are not touched.
        WTCTaskCalShardingDetail shardingDetail = new WTCTaskCalShardingDetail();
        shardingDetail.setAttFileBoId(detail.getAttFileBoId());
        shardingDetail.setEmployeeId(detail.getEmployeeId());
        shardingDetail.setAttFileId(detail.getAttFileId());
        shardingDetail.setOrgId(detail.getOrgId());
        return shardingDetail;
    }
}
