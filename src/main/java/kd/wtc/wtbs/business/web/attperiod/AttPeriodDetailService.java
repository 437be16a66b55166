/*
 * Returns ids of audited attendance period records available to a given organization, read through
 * the business data cache.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.wtc.wtbs.common.enums.DataStatus;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class AttPeriodDetailService {
    private static final AttPeriodDetailService singleton = new AttPeriodDetailService();
    public static final AttPeriodDetailService getInstance() {
        return singleton;
    }

    public List<Long> getAttPeriodIdsByOrgId(Long orgId){
        // A null or zero organization id yields an empty list without querying.
        if (orgId == null || orgId.longValue() == 0L) {
            return Lists.newArrayList();
        }
        String selects = "id";
        QFilter[] qFilters = new QFilter[1];
        qFilters[0] = new QFilter("status", "=", DataStatus.AUDIT.getCode());
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtp_attperiod", orgId);
        // The audit status filter is combined with the platform's base data filter for
        // wtp_attperiod and that organization, so only records both audited and assigned to it are
        // loaded.
        qFilters[0] = qFilters[0].and(baseDataFilter);
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("wtp_attperiod", selects, qFilters);
        return map.values().stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }
}
