/*
 * Validates a batch of bills by grouping them by employee and dispatching the groups to a named
 * service method. When there are more employees than the threshold, the groups are split into
 * chunks of whole employees, so all of one employee's bills always travel together. A subclass
 * hook turns each chunk into a BatchBillCheckVo. Every chunk runs either on the unified task
 * executor or on a shared cached pool, chosen by a runtime parameter. The per-chunk results are
 * merged into one BatchBillCheckResult. Any failing chunk clears the all-success flag, and fail
 * ids, fail messages, warnings and data are concatenated.
 */
package kd.wtc.wtbs.business.bill.batchbill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hrwtc.thread.IWTCUnifiedTaskType;
import kd.bos.ext.hrwtc.thread.WTCThreadExecutorService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckVo;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.param.WTCParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 批量单据 校验 服务分发类
 * 已支持分批校验，并使用线程池异步并发校验
 */
public abstract class BatchBillCheckDispatchService {
    private static final Log LOG = LogFactory.getLog(BatchBillCheckDispatchService.class);
    /**
     * Static, so every instance of every subclass submits to this one pool unless getThreadPool is
     * overridden; it is only used when the unified-pool parameter is false.
     */
    private static final ExecutorService THREADPOOL = ThreadPools.newCachedExecutorService("kd_wtc_wtbs_batchbill_checkbillpool", 0, 20);
    /**
     * Compared against the number of distinct employees, not the number of bills: at or below it,
     * every bill goes into a single chunk.
     */
    private static final int THRESHOLD_CHUNK = 100;
    /**
     * Employees per chunk when splitting; a chunk can hold far more bills than this, because each
     * employee's bills are never divided.
     */
    private static final int CHUNK_SIZE = 100;
    /**
     * 调用者AppId
     */
    private String invokeAppId;
    /**
     * 原始单据数据
     */
    protected List<DynamicObject> oriBillDys;
    /**
     * 校验重复数据
     */
    protected List<DynamicObject> repeatBillDys;
    /**
     * 校验数据索引
     */
    protected int checkIndex;
    /**
     * 操作key
     */
    protected String opKey;
    /**
     * 应用Id
     */
    protected final String appId;
    /**
     * 当前单据实体标识
     */
    protected final String authEntityId;
    /**
     * 组织ID
     */
    protected final long orgId;
    /**
     * 批量单据父单据Id
     */
    protected long batchBillParentId = 0;
    /**
     * 链路跟踪ID
     */
    protected final String traceId;
    /**
     * 当前单据批量业务规则的单据标识
     */
    protected String bizRuleEntityNumber;

    // 构造方法，初始化各实例变量
    protected BatchBillCheckDispatchService(String appId, String authEntityId, long orgId) {
        this.oriBillDys = new ArrayList<>();
        this.repeatBillDys = new ArrayList<>();
        this.checkIndex = -1;

        this.appId = appId;
        this.authEntityId = authEntityId;
        this.orgId = orgId;
        // The trace id is read once from the request context at construction time, not when the
        // checks run.
        this.traceId = RequestContext.get().getTraceId();
    }

    /**
     * 调用校验服务，按阈值分块后使用线程池异步并发校验
     *
     * @param serviceName 当前所属服务类
     * @param methodName  当前校验方法名
     * @return BatchBillCheckResult
     * @throws KDBizException 并发校验被中断或执行异常时抛出
     */
    protected BatchBillCheckResult invokeCheckService(String serviceName, String methodName) throws KDBizException {
        LOG.info("BatchBillCheckDispatchService.invokeCheckService methodName:{}", methodName);
        // The result starts as all-success, so an empty input yields no chunks and returns success
        // with empty lists.
        BatchBillCheckResult billCheckResult = new BatchBillCheckResult();
        billCheckResult.setAllSuccess(true);
        // 分发 校验块 数据
        List<BatchBillCheckVo> checkChunkVos = getCheckChunks();
        LOG.info("BatchBillCheckDispatchService.invokeCheckService checkChunkVos.size:{}", checkChunkVos.size());
        try {
            // With no chunks, neither branch runs and the initial successful result is returned
            // unchanged.
            if (WTCCollections.isNotEmpty(checkChunkVos)) {
                // 是否使用编排框架统一提供的线程池
                if (this.isUseUnifiedThreadPool()) {
                    // 使用编排统一线程池
                    List<Future<BatchBillCheckResult>> futures = new ArrayList<>(checkChunkVos.size());
                    IWTCUnifiedTaskType taskType = new BatchBillThreadTaskType();
                    // Every chunk is submitted before any result is read, so the chunks run
                    // concurrently; each lambda reads invokeAppId at the moment it executes.
                    for (BatchBillCheckVo batchBillCheckVo : checkChunkVos) {
                        Future<BatchBillCheckResult> submit = WTCThreadExecutorService.submit(() -> (BatchBillCheckResult) WTCServiceHelper.invokeWtcBizService(invokeAppId, serviceName, methodName, batchBillCheckVo), taskType, null, null);
                        futures.add(submit);
                    }
                    // Results are merged in submission order; get blocks until that chunk
                    // finishes, and the first chunk that throws jumps to the catch below.
                    for (Future<BatchBillCheckResult> future : futures) {
                        BatchBillCheckResult chunkCheckResult = future.get();
                        if (!chunkCheckResult.isAllSuccess()) {
                            billCheckResult.setAllSuccess(false);
                        }

                        billCheckResult.getFailDataIds().addAll(chunkCheckResult.getFailDataIds());
                        billCheckResult.getFailMessages().addAll(chunkCheckResult.getFailMessages());
                        billCheckResult.getWarnMessages().addAll(chunkCheckResult.getWarnMessages());

                        // The data list is appended to and then set back, so the merged result
                        // ends up holding every chunk's bills whether or not getListOfData returns
                        // the stored list.
                        List<DynamicObject> billDys = billCheckResult.getListOfData();
                        billDys.addAll(chunkCheckResult.getListOfData());
                        billCheckResult.setData(billDys);
                    }
                } else {
                    // ExecutorCompletionService returns futures in completion order, so in this
                    // branch the merged ids and messages follow finish order rather than chunk
                    // order.
                    CompletionService<BatchBillCheckResult> completionService = new ExecutorCompletionService<>(this.getThreadPool());
                    for (BatchBillCheckVo batchBillCheckVo : checkChunkVos) {
                        completionService.submit(() -> (BatchBillCheckResult) WTCServiceHelper.invokeWtcBizService(invokeAppId, serviceName, methodName, batchBillCheckVo));
                    }

                    // take is called exactly once per submitted chunk; each call blocks until the
                    // next chunk completes.
                    for (int index = 0; index < checkChunkVos.size(); index++) {
                        BatchBillCheckResult chunkCheckResult = completionService.take().get();
                        if (!chunkCheckResult.isAllSuccess()) {
                            billCheckResult.setAllSuccess(false);
                        }

                        billCheckResult.getFailDataIds().addAll(chunkCheckResult.getFailDataIds());
                        billCheckResult.getFailMessages().addAll(chunkCheckResult.getFailMessages());
                        billCheckResult.getWarnMessages().addAll(chunkCheckResult.getWarnMessages());

                        List<DynamicObject> billDys = billCheckResult.getListOfData();
                        billDys.addAll(chunkCheckResult.getListOfData());
                        billCheckResult.setData(billDys);
                    }
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            LOG.warn("BatchBillCheckDispatchService.invokeCheckService error", e);
            throw new KDBizException(ResManager.loadKDString("批量单据校验分发服务出现异常。",
                    "BatchBIllCheckDispatchService_01", "wtc-wtbs-business", new Object[0]));
        }
        LOG.info("BatchBillCheckDispatchService.invokeCheckService checkResult is All Success:{}", billCheckResult.isAllSuccess());
        return billCheckResult;
    }

    /**
     * 将待校验的数据按 员工 分组，再按照阈值判断是否分块
     *
     * @return 返回分好块的数据（每一块为多个员工的所有单据）
     */
    private List<BatchBillCheckVo> getCheckChunks() {
        // Reads through the overridable getter, so a subclass can supply a list other than
        // oriBillDys.
        List<DynamicObject> oriBillDys = this.getCheckBillDys();
        if (WTCCollections.isEmpty(oriBillDys)) {
            return WTCCollections.modifiableEmptyList();
        }
        // 以员工分组
        Map<Long, List<DynamicObject>> byEmployeeGroupMap = oriBillDys.stream().collect(Collectors.groupingBy(item -> WTCDynamicObjectUtils.getBaseDataId(item, "employee")));
        // 校验块 校验数据
        List<BatchBillCheckVo> checkChunkVos = new ArrayList<>(16);
        // 不超过 getThresholdChunk() 直接校验
        if (byEmployeeGroupMap.size() <= getThresholdChunk()) {
            // The single chunk keeps the original bill order; split instead concatenates the bills
            // employee by employee.
            checkChunkVos.add(this.assembleBatchBillCheckVo(oriBillDys));
        } else {
            // 否则 分块
            List<List<DynamicObject>> checkChunkDys = this.split(byEmployeeGroupMap);
            for (List<DynamicObject> chunkDys : checkChunkDys) {
                checkChunkVos.add(this.assembleBatchBillCheckVo(chunkDys));
            }
        }

        return checkChunkVos;
    }

    /**
     * 将map中的list分成块
     *
     * @param byEmployeeGroEmupMap map集合
     * @return 返回分好块的list集合
     */
    private List<List<DynamicObject>> split(Map<Long, List<DynamicObject>> byEmployeeGroEmupMap) {
        if (WTCCollections.isEmpty(byEmployeeGroEmupMap)) {
            return WTCCollections.modifiableEmptyList();
        }
        // 员工ID
        Set<Long> employeeIdSet = byEmployeeGroEmupMap.keySet();
        // Ids come in the key order of the map that groupingBy builds, a HashMap, so chunk
        // membership does not follow input order.
        List<Long> attEmployeeIdList = Lists.newArrayList(employeeIdSet);
        // 分块
        int chunkSize = this.getChunkSize();
        // Slices the id list into ceil(size/chunkSize) ranges. For example, 250 ids with a
        // chunkSize of 100 give ceil(2.5) = 3 chunks: [0,100), [100,200) and [200,250).
        List<List<Long>> attEmployeeIdChunks = IntStream.range(0, (int) Math.ceil((double) attEmployeeIdList.size() / chunkSize)).mapToObj(i -> WTCCollections.subList(attEmployeeIdList, i * chunkSize, Math.min((i + 1) * chunkSize, attEmployeeIdList.size()))).collect(Collectors.toList());

        // 单据块
        List<List<DynamicObject>> oriBillChunkList = Lists.newArrayListWithCapacity(attEmployeeIdChunks.size());
        for (List<Long> attEmployeeIds : attEmployeeIdChunks) {
            List<DynamicObject> oriBillChunk = Lists.newArrayListWithCapacity(attEmployeeIds.size());
            for (Long attEmployeeId : attEmployeeIds) {
                // Every id comes from this map's own key set, so get always finds a list here.
                oriBillChunk.addAll(byEmployeeGroEmupMap.get(attEmployeeId));
            }
            oriBillChunkList.add(oriBillChunk);
        }
        return oriBillChunkList;
    }

    /**
     * 根据数据构造出批量校验Vo参数，作为各单据特殊数据的入参类，用于扩展。由子类各自实现。
     *
     * @param checkChunkDys 待校验的数据集合块
     * @return 构造出的批量单据校验service入参类
     */
    protected BatchBillCheckVo assembleBatchBillCheckVo(List<DynamicObject> checkChunkDys) {
        return null;
    }

    /**
     * 阈值大小
     *
     * @return int
     */
    protected int getThresholdChunk() {
        return THRESHOLD_CHUNK;
    }

    /**
     * 分块大小
     *
     * @return int
     */
    protected int getChunkSize() {
        return CHUNK_SIZE;
    }

    /**
     * 公共线程池
     *
     * @return 公共线程池
     */
    protected ExecutorService getThreadPool() {
        // Override this to run chunks on a dedicated pool; it is ignored when the unified thread
        // pool is in use.
        return THREADPOOL;
    }

    public List<DynamicObject> getCheckBillDys() {
        return oriBillDys;
    }

    /**
     * 是否使用统一线程池
     *
     * @return boolean
     */
    private boolean isUseUnifiedThreadPool() {
        WTCParam param = WTCAppContextHelper.getWTCParams();
        // A missing parameter defaults to TRUE; Boolean.TRUE.equals treats a null result as false.
        return Boolean.TRUE.equals(param.getBoolean("kd.wtc.wtbs.UseUnifiedThreadPool", Boolean.TRUE));
    }

    /**
     * 设置调用者AppId
     *
     * @param invokeAppId 调用者AppId
     */
    public void setInvokeAppId(String invokeAppId) {
        // Call this before invokeCheckService, because the submitted lambdas read this field when
        // each chunk executes.
        this.invokeAppId = invokeAppId;
    }
}
