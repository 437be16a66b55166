/*
 * Scheduled job that reconciles cert allocations with attendance files. It reads every file's
 * employee and global person, then classifies employees in batches through
 * CertService.getIdsMapByPersonIds. It releases certs of disabled employees whose global person
 * has no effective employee, and drops cert details whose pid no longer appears on any file. Only
 * after these releases does it read the usable count and allocate batch by batch to effective
 * employees.
 */
package kd.wtc.wtbs.business.license;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 许可数据同步任务
 */
public class CertSyncTask extends AbstractTask {

    /**
     * Number of employees per classification call, which also sets the size of each later
     * allocation call.
     */
    private static Integer BATCH_SIZE = 1000;
    private static final Log LOG = LogFactory.getLog(CertSyncTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.info("CertSyncTask requestContext:{} ,map:{}",requestContext, map);
        // 人员id
        Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(100000);
        // 存的是 pid,用于过滤已删除的
        Set<Long> existPidSets = Sets.newHashSetWithExpectedSize(100000);
        // key 是人员id value 是 pid
        Map<Long, Long> employeeToPidMap = Maps.newHashMapWithExpectedSize(100000);

        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
        DataSet dataSet = null;
        try{
            String select = WTCStringUtils.joinOnComma(new String[]{"employee.id", "employee.globalperson.id"});
            // An empty filter array reads every attendance-file row. The dataset is closed in
            // finally even if reading fails.
            dataSet = helper.queryDataSet(this.getClass().getName() + ".wtcCertRefresh", select, new QFilter[0]);
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                employeeIds.add(next.getLong("employee.id"));
                existPidSets.add(next.getLong("employee.globalperson.id"));
                // A later row for the same employee overwrites the pid stored from an earlier row.
                employeeToPidMap.put(next.getLong("employee.id"), next.getLong("employee.globalperson.id"));
            }
        }finally {
            if(dataSet!=null){
                dataSet.close();
            }
        }
        int size = employeeIds.size();
        LOG.info("CertSyncTask totalSize:{}", size);
        // Copying the set into a list gives a fixed order for index-based slicing.
        List<Long> totalBatch = new ArrayList<>(employeeIds);

        int index = 0;
        // 各批次应该分配的许可人员
        List<List<Long>> needAddCertIds = new ArrayList<>(100);
        // 已失效的人员数据
        Set<Long> disIdSet = Sets.newHashSetWithExpectedSize(100000);
        // 有效的pid
        Set<Long> needPidSet = Sets.newHashSetWithExpectedSize(100000);
        while (size > index) {
            int numActual = 0;
            // Example: 2500 employees give batches of 1000, 1000 and 500. index advances by the
            // actual sublist size until it reaches 2500.
            if (size - index > BATCH_SIZE) {
                numActual = BATCH_SIZE;
            } else {
                numActual = size - index;
            }
            // 取一批
            List<Long> actualBatch = WTCCollections.subList(totalBatch, index, index+numActual);
            index += actualBatch.size();
            // 返回的都是人员id
            Map<String, List<Long>> idsMap = CertService.getIdsMapByPersonIds(new HashSet<>(actualBatch), false);
            List<Long> effectIds = idsMap.get("effectIds");
            if ( WTCCollections.isNotEmpty(effectIds)) {
                needAddCertIds.add(effectIds);
                // Pids of effective employees are gathered so that a disabled employee sharing one
                // of them keeps its cert.
                Set<Long> needPid = effectIds.stream().map(employeeToPidMap::get).filter(Objects::nonNull).collect(Collectors.toSet());
                needPidSet.addAll(needPid);
            }
            List<Long> disIdList = idsMap.get("disabledIds");
            if (WTCCollections.isNotEmpty(disIdList)) {
                disIdSet.addAll(disIdList);
            }
        }
        // 释放已失效且其pid下没有有效人员的许可
        Set<Long> deleteEmployeeIds = disIdSet.stream().filter(id -> !needPidSet.contains(employeeToPidMap.get(id))).collect(Collectors.toSet());
        if(WTCCollections.isNotEmpty(deleteEmployeeIds)){
            CertService.certControlOfAttPerson("wtp", "wtp_attfilebase", deleteEmployeeIds, CertControlType.VALIDATORANDRELEASE);
        }
        // 处理已删除考勤档案的许可
        dealHasDeleteAttFile(existPidSets);
        // 有可用许可数时为有效人员分配许可
        int num = HRCertCommonHelper.getUsableCount("1O9FOLRY18YW", "wtp_attfilebase");
        if (num > 0){
            LOG.info("CertSyncTask verifyListCerAdd needAddCertIds:{},certNum:{}", needAddCertIds.size(), num);
            for (List<Long> needAddCertId : needAddCertIds) {
                CertService.certControlOfAttPerson("wtp", "wtp_attfilebase", new HashSet<>(needAddCertId), CertControlType.VALIDATORANDAPPLIED);
            }
        }

    }

    /**
     * Scans every cert detail row and collects nonzero pids that are absent from the attendance
     * files' global persons. They are deleted in one call for the group of
     * "wtp"/"wtp_attfilebase"; with no such pid, nothing is deleted.
     */
    private void dealHasDeleteAttFile(Set<Long> existPidSets) {
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtbs_certdetail");
        DynamicObject[] certDyn = baseServiceHelper.queryOriginalArray("id,pid",new QFilter[0]);
        if(null!=certDyn && certDyn.length>0){
            List<Long> deletePidList = Lists.newArrayListWithExpectedSize(10);
            for(DynamicObject dyn : certDyn){
                long pid = dyn.getLong("pid");
                if(0L!=pid && !existPidSets.contains(pid)){
                    deletePidList.add(pid);
                }
            }
            if (WTCCollections.isNotEmpty(deletePidList)) {
                String appId = AppMetadataCache.getAppInfo("wtp").getId();
                String groupId = HRCertCommonHelper.getGroupIdByBizObjID(appId, "wtp_attfilebase");
                WTCCertCommonHelper.deleteCertDetail(groupId, deletePidList);
            }
        }
    }
}
