/*
 * Builds the query filters for bill lists and boards. getSelfListFilter combines the employee
 * restriction, an apply-type rule and an exclusion on the attendance file level. On mobile,
 * andDataRuleFilter adds the current user's data rule and permitted organizations.
 * getBatchBillFilter asks BatchBillUnifyService for an extra batch-apply condition, passing the
 * two static parameter readers as callbacks, and getSelfListFilter ORs that condition into its
 * apply-type filter. The callbacks read application parameters for whether batch bills show in
 * single lists and which bill statuses they show with.
 */
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.common.constants.WTCBillConstans;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.param.WTCParam;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;

/**
 * @description：单据公共过滤服务类
 */
public class BillCommonFilterService {

    /**
     * 静态列表(列表、看板），构建自助申请基础过滤条件 申请类型=是自己，补录类型=其他
     *
     * @param employeeBoId
     * @param appId
     * @param entityNumber
     * @param billType
     * @param isMobile
     * @return
     */
    public List<QFilter> getSelfListFilter(long employeeBoId, String appId, String entityNumber, int billType, boolean isMobile) {
        List<QFilter> filterList = new ArrayList<>(16);
        QFilter qFilter = new QFilter("employee", "=", employeeBoId);
        if (isMobile) {
            // The data rule and organization restriction are only applied for mobile requests; the
            // non-mobile list gets only the employee condition here.
            qFilter = andDataRuleFilter(appId, entityNumber, qFilter);
        }
        filterList.add(qFilter);
        QFilter billFilter = new QFilter("applytyperadio", "in", Lists.newArrayList(BillApplyTypeEnum.SELF.getCode(), BillApplyTypeEnum.OTHER.getCode()));
        boolean checkBillBusTypeOnOp = BillCommonService.getInstance().isCheckBillBusTypeOnOp();
        if (checkBillBusTypeOnOp) {
            QFilter applytypeSelf = new QFilter("applytyperadio", "=", BillApplyTypeEnum.SELF.getCode());
            List<String> status =  new ArrayList<>(4);
            status.add("A");
            status.add("G");
            QFilter applytypeOhter = new QFilter("applytyperadio", "=", BillApplyTypeEnum.OTHER.getCode()).and("billstatus", "not in", status);
            // With operation-time bus type checking on, SELF bills are always kept, while OTHER
            // bills are kept only when their billstatus is neither "A" nor "G".
            billFilter = applytypeSelf.or(applytypeOhter);
        }
        // billFilter 参数是否显示批量申请，增加过滤条件 or 补录类型=批量申请
        QFilter batchBillFilter = getBatchBillFilter(true);
        if (batchBillFilter != null) {
            billFilter = billFilter.or(batchBillFilter);
        }
        filterList.add(billFilter);
        QFilter excludeDepartFileFilter = BillCommonService.getInstance().getExcludeAttFileLevelFilter(null, employeeBoId,
                "attfile");
        // The returned list always holds three filters: the employee and permission filter, the
        // apply-type filter and the attendance file exclusion.
        filterList.add(excludeDepartFileFilter);
        return filterList;
    }

    /**
     * 获取批量申请单据的补录类型=批量申请 or
     *
     * @param isSelfList
     * @return
     */
    public QFilter getBatchBillFilter(boolean isSelfList) {
        // Stays null when BatchBillUnifyService returns no tuple, which tells getSelfListFilter to
        // leave its apply-type filter unchanged.
        QFilter qFilter = null;
        // billFilter 参数是否显示批量申请，增加过滤条件 or 补录类型=批量申请
        Tuple<QFilter, Boolean> batchBillFilterTuple = BatchBillUnifyService.getInstance().addBatchVaShowFilter(BillCommonFilterService::batchVaIsShowInList, BillCommonFilterService::batchVaShowBillStatus);
        if (batchBillFilterTuple != null) {
            // The tuple's key is the batch condition and its value is a flag. Only when the flag
            // is set outside a self list is the condition widened with SELF or OTHER apply types;
            // self lists already hold that condition.
            if (batchBillFilterTuple.getValue() && !isSelfList) {
                QFilter batchBillFilter = new QFilter("applytyperadio", "in", Lists.newArrayList(BillApplyTypeEnum.SELF.getCode(), BillApplyTypeEnum.OTHER.getCode()));
                qFilter = batchBillFilter.or(batchBillFilterTuple.getKey());
            } else {
                qFilter = batchBillFilterTuple.getKey();
            }
        }
        return qFilter;
    }

    /**
     * @Description 进一步构建数据权限请求条件
     * @param appId
     * @param entityNumber
     * @param qFilter
     */
    private QFilter andDataRuleFilter(String appId, String entityNumber, QFilter qFilter){
        // 获取当前用户的数据规则过滤条件
        QFilter dataRuleFilter = PermissionServiceHelper.getDataRule(RequestContext.get().getCurrUserId(),
                appId, entityNumber, "47150e89000000ac");
        QFilter andFilter = null;
        if (qFilter == null){
            andFilter = dataRuleFilter;
        }else {
            // The incoming filter is ANDed with the data rule; the null branch above lets the
            // method also serve as a pure data-rule builder.
            andFilter = qFilter.and(dataRuleFilter);
        }
        HasPermOrgResult userPermOrgs = WTCBizDataPermissionServiceImpl.getInstance()
                .getAllPermOrgs(appId, entityNumber);
        // No organization restriction is added when no permission result exists, when the user has
        // all organizations, or when the permitted list is empty.
        if (userPermOrgs == null || userPermOrgs.hasAllOrgPerm() ||
                !CollectionUtils.isNotEmpty(userPermOrgs.getHasPermOrgs())) {
            return andFilter;
        }
        if (andFilter == null){
            andFilter = new QFilter("org", "in", userPermOrgs.getHasPermOrgs());
        }else {
            andFilter = andFilter.and(new QFilter("org", "in", userPermOrgs.getHasPermOrgs()));
        }
        return andFilter;
    }


    private static List<String> batchVaShowBillStatus() {
        WTCParam wtcParamWithProjectCompat = WTCAppContextHelper.getWTCParamWithProjectCompat();
        String showBillStatus = wtcParamWithProjectCompat.getString("kd.wtc.wtabm.batchva.showBillStatus");
        // AUDIT_IN_WAY_STATUS is the default. A non-empty parameter replaces it and is split on
        // commas without trimming, so "B,C" gives ["B","C"].
        List<String> billStatus = Lists.newArrayList(WTCBillConstans.AUDIT_IN_WAY_STATUS);
        if (HRStringUtils.isNotEmpty(showBillStatus)) {
            billStatus = Lists.newArrayList(showBillStatus.split(","));
        }
        return billStatus;
    }

    private static boolean batchVaIsShowInList() {
        WTCParam wtcParamWithProjectCompat = WTCAppContextHelper.getWTCParamWithProjectCompat();
        // The parameter defaults to true when it is not configured.
        return wtcParamWithProjectCompat.getBoolean("kd.wtc.wtabm.batchva.showInSinglelist", Boolean.TRUE);
    }
}
