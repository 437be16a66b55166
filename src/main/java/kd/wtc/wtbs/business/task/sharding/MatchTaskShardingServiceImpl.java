/*
 * Splits a task request's detail rows into numbered subtasks. Each row's sharding key groups it,
 * so all rows with the same key land in one subtask. The keys are sorted by text and walked in
 * order, filling each subtask until it reaches the page size. setTaskRequest must be called before
 * shard, because both the rows and the sharding config come from the request.
 */
package kd.wtc.wtbs.business.task.sharding;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.id.IDService;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 分片
 */
public class MatchTaskShardingServiceImpl extends AbsWTCTaskShardingService {

    private WTCTaskRequest taskRequest;
    private static final int MIN_PAGE_SIZE = 100;

    @Override
    public List<WTCShardingTask> shard() {
        List<Map<String, Object>> detail = taskRequest.getDetail();
        Map<Object, List<Map<String, Object>>> personGroup = detail.stream().collect(Collectors.groupingBy(this::getShardingKeys));
        int count = detail.size();
        int maxPageSize = this.getCalTaskSharingConfig().getShardingLimitByHardware();
        int pageSize = 100;
        if (taskRequest instanceof WTCTaskRequestStd) {
            LocalDate startLocalDate = WTCDateUtils.toLocalDate(((WTCTaskRequestStd) taskRequest).getStartDate());
            LocalDate endLocalDate = WTCDateUtils.toLocalDate(((WTCTaskRequestStd) taskRequest).getEndDate());
            if (startLocalDate != null && endLocalDate != null) {
                // The hardware limit is divided by the number of months spanned plus one, with a
                // floor of 100. Example: a limit of 500 from Jan 1 to Mar 15 gives until = 2
                // months, so 500 / 3 = 166.
                pageSize = Math.max(MIN_PAGE_SIZE, (int) (maxPageSize / (startLocalDate.until(endLocalDate, ChronoUnit.MONTHS) + 1)));
            }
        } else {
            pageSize = maxPageSize;
        }
        // 总的分片数量
        int countStep = (count + pageSize - 1) / pageSize;
        List<WTCShardingTask> shardResult = Lists.newArrayListWithExpectedSize(countStep);
        int index = 0;
        AtomicInteger personSkip = new AtomicInteger();
        // One id is reserved for each planned subtask.
        long[] ids = IDService.get().genLongIds(countStep);
        List<Object> listGroupKeys = new ArrayList<>(personGroup.keySet());
        // Sorting by text fixes the order of groups, so "1001" comes before "999".
        listGroupKeys.sort(Comparator.comparing(Object::toString));
        while (index < countStep) {
            WTCShardingTask task = new WTCShardingTask();
            task.setTaskId(taskRequest.getTaskId());
            task.setSubTaskId(ids[index]);
            task.setIndex(index + 1);
            List<Map<String, Object>> taskDetails = Lists.newArrayList();
            List<Object> matchIds = listGroupKeys.stream().skip(personSkip.get()).collect(Collectors.toList());
            for (Object groupKey : matchIds) {
                // personSkip persists across loop passes, so each group is placed in exactly one
                // subtask and is never split. A subtask can exceed pageSize by the size of its
                // last group.
                personSkip.getAndIncrement();
                taskDetails.addAll(personGroup.get(groupKey));
                if (taskDetails.size() >= pageSize) {
                    break;
                }
            }
            // Because filled subtasks can overshoot, later passes may find no groups left. Those
            // empty subtasks are dropped, so the result can be shorter than countStep, while index
            // numbering still counts every pass.
            if (!CollectionUtils.isEmpty(taskDetails)) {
                task.setTaskShardingDetails(this.listShardingDetails(taskDetails));
                shardResult.add(task);
            }
            index++;
        }
        return shardResult;
    }

    public List<Object> listShardingDetails(List<Map<String, Object>> taskDetails) {
        return taskDetails.stream().map(this::shardingDetail).collect(Collectors.toList());
    }

    @Override
    public boolean isShardingNecessary() {
        // Always true, so the request is always split, even for one row.
        return true;
    }

    @Override
    public void setTaskRequest(WTCTaskRequest taskRequest) {
        this.taskRequest = taskRequest;
    }

    @Override
    protected WTCTaskShardingConfig getCalTaskSharingConfig() {
        return WTCTaskInstanceHelper.getObjectFactory(taskRequest).getShardingConfig();
    }
}
