/*
 * Runs the base-configuration checks for one apply-bill entry as an ordered chain of validators.
 * Each validator is built from the same params, and the chain stops at the first failure.
 * checkBaseSetBaseInfo is the outer step: TP or VA bills whose entries have all expired pass at
 * once. Otherwise it runs checkStartDateAndEndDate, unless an earlier call on this instance
 * already passed it, and then the date-range check. Two flags record which stages have succeeded,
 * so callers can query them and a repeated call skips the chain that already passed.
 */
package kd.wtc.wtbs.business.web.applybill.validation.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;

/**
 * <p>假期基础配置相关单据校验
 * <p>包括开始时间，结束时间，以及基础配置相关的校验.</p>
 */
public class BillBaseSetCheckService extends AbstractBillService{
    /**
     * 提单参数信息入口.
     *
     * @param params 提单校验参数.
     */
    public BillBaseSetCheckService(BillValidationParams params) {
        super(params);
    }

    /**
     * Set only when checkStartDateAndEndDate reaches its end. Nothing here resets it, so once true
     * it stays true for this instance and checkBaseSetBaseInfo will not rerun that chain.
     */
    private boolean checkStartAndEndSuccess = false;

    /**
     * Set true only after checkBaseSetBaseInfo passes the date-range check. The early return for
     * fully expired TP or VA bills leaves it false.
     */
    private boolean checkBaseSetSuccess = false;

    /**
     * 检查基础配置相关.
     * @return 校验结果.
     */
    public BillResponse checkBaseSetBaseInfo(){
        //判断是否免校验.
        if (UnifyBillEnum.TP == unifyBillEnum || UnifyBillEnum.VA == unifyBillEnum){
            //判断单据是否已经全部过期.
            if (BillValidationUtils.checkBillAllEfficacy(billDy, unifyBillEnum)){
                //单据全部过期, 直接通过.
                return BillResponse.success();
            }
        }
        // Collects non-blocking messages from a passing date-range check so they come back with
        // the success response. The capacity of 10 is only an initial size.
        List<String> messages = new ArrayList<>(10);
        // A failed start/end response is handed back unchanged, and the date-range check is not
        // run.
        if (!checkStartAndEndSuccess){
            BillResponse billResponse = checkStartDateAndEndDate();
            if (!billResponse.isSuccess()){
                return billResponse;
            }
        }
        BillPlanRuleCheckService planRuleCheckService = new BillPlanRuleCheckService(params);
        // 校验日期范围.
        BillValidationResult dateRangeResult = planRuleCheckService.checkEverDateRage();
        BillResponse billResponse = BillResponse.of(dateRangeResult);
        if (!billResponse.isSuccess()){
            return billResponse;
        }
        // A passing date-range response can still carry messages, and they are kept rather than
        // dropped.
        if (!CollectionUtils.isEmpty(billResponse.getMessage())){
            messages.addAll(billResponse.getMessage());
        }
        checkBaseSetSuccess = true;
        // The success carries no data, unlike checkStartDateAndEndDate, which returns the roster
        // data.
        return BillResponse.success(null, messages);
    }

    /**
     * 校验开始时间和结束时间.
     *
     * @return 校验结果.
     */
    public BillResponse checkStartDateAndEndDate(){
        // 底层档案相关.
        Object data = null;
        // One BillAttFileCheckService instance serves the base, history-authority, frozen-scope
        // and suspend checks below.
        BillAttFileCheckService billAttFileCheckService = new BillAttFileCheckService(params);
        BillValidationResult attFileBoBsedCheckResult = billAttFileCheckService.checkAttfileBoBsed();
        // Each step converts its result with BillResponse.of and returns the first failure, so a
        // later check runs only when every earlier one has passed.
        BillResponse billResponse = BillResponse.of(attFileBoBsedCheckResult);
        if (!billResponse.isSuccess()){
            return billResponse;
        }
        // 历史权限.
        BillValidationResult attFileAuthCheckResult = billAttFileCheckService.checkAttfileHisAuth();
        billResponse = BillResponse.of(attFileAuthCheckResult);
        if (!billResponse.isSuccess()){
            return billResponse;
        }
        // 员工花名册.
        BillRosterCheckService billRosterCheckService = new BillRosterCheckService(params);
        BillValidationResult rosterValidationResult = billRosterCheckService.checkRoster();
        billResponse = BillResponse.of(rosterValidationResult);
        if (!billResponse.isSuccess()){
            return billResponse;
        }

        // The roster check's response data is the only data kept, and it becomes the payload of
        // the final success response.
        data = billResponse.getData();
        // 冻结范围.
        BillValidationResult frozenValidationResult = billAttFileCheckService.checkFrozenScope();
        billResponse = BillResponse.of(frozenValidationResult);
        if (!billResponse.isSuccess()){
            return billResponse;
        }
        // 挂起.
        BillValidationResult suspendCheckResult = billAttFileCheckService.checkNotInSuspend();
        billResponse = BillResponse.of(suspendCheckResult);
        if (!billResponse.isSuccess()){
            return billResponse;
        }
        // 工龄.
        BillWorkExperienceCheckService billWorkExperienceCheckService = new BillWorkExperienceCheckService(params);
        BillValidationResult billValidationResult = billWorkExperienceCheckService.checkWorkExperience();
        billResponse = BillResponse.of(billValidationResult);
        if (!billResponse.isSuccess()){
            return billResponse;
        }
        // 方案存在.
        BillPlanRuleCheckService billPlanRuleCheckService = new BillPlanRuleCheckService(params);
        BillValidationResult planValidationResult = billPlanRuleCheckService.checkEverDayHasPlan();
        billResponse = BillResponse.of(planValidationResult);
        if (!billResponse.isSuccess()){
            return billResponse;
        }
        // 档案控制.
        BillArchiveControlCheckService billArchiveControlCheckService = new BillArchiveControlCheckService(params);
        // This check already returns a BillResponse, so it needs no conversion.
        billResponse = billArchiveControlCheckService.checkArchiveControl();
        if (!billResponse.isSuccess()){
            return billResponse;
        }
        // 规则是否存在.
        BillValidationResult ruleCheckResult = billPlanRuleCheckService.checkEverDayHasRule();
        billResponse = BillResponse.of(ruleCheckResult);
        if (!billResponse.isSuccess()){
            return billResponse;
        }
        // Recorded before returning, so a later checkBaseSetBaseInfo call on this instance skips
        // the whole chain.
        checkStartAndEndSuccess = true;
        return BillResponse.success(data);
    }

    public boolean isCheckStartAndEndSuccess() {
        return checkStartAndEndSuccess;
    }

    public boolean isCheckBaseSetSuccess() {
        return checkBaseSetSuccess;
    }
}
