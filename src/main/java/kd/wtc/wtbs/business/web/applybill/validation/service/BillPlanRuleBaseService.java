/*
 * Picks, for one bill entry, the single base-setting, change-setting or rule record that applies
 * to it. Each lookup reads the entry's dates and type through checkEnum and asks check for a
 * date-keyed map over the start-to-end range. It then chooses a key: the start or end date, as
 * check.isUseStartOrEnd() dictates. For rules and change settings whose start method is not 0, 1
 * or 2, the key is instead the first duty date from check.getDutyDate. getMustInput turns the
 * chosen base setting into the list of required field names. getBaseSetDy and getMatchRuleResult
 * wrap their picks in a BillValidationResult.
 */
package kd.wtc.wtbs.business.web.applybill.validation.service;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationMessage;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * <p>单据校验标准入口
 * 封装因为校验对方案，排班，规则等信息
 */
public class BillPlanRuleBaseService extends AbstractBillService{

    /**
     * 提单参数信息入口.
     *
     * @param params 提单校验参数.
     */
    public BillPlanRuleBaseService(BillValidationParams params) {
        super(params);
    }

    /**
     * 获取必填项.
     *
     * @return 获取必填项目.
     */
    public List<String> getMustInput(){
        Date ownDate = entryDy.getDate(checkEnum.getOwndate());
        Date startDate = entryDy.getDate(checkEnum.getStartDate());
        Date endDate = entryDy.getDate(checkEnum.getEndDate());
        // Each date goes through timestampToDate before it is used as a map key, so these lookups
        // search with the converted values. The other methods copy the raw time instead.
        ownDate = BillValidationUtils.timestampToDate(ownDate);
        startDate = BillValidationUtils.timestampToDate(startDate);
        endDate = BillValidationUtils.timestampToDate(endDate);
        long type = WTCDynamicObjectUtils.getBaseDataId(entryDy, checkEnum.getType());
        if (LOG.isDebugEnabled()){
            LOG.debug("BillCommonCheckHelper.getMustInput.attfileBo{},ownDate :{}, startDate :{}, endDate :{}, type :{}",
                    attFileBoId, ownDate, startDate, endDate, type);
        }
        Map<Date, DynamicObject> baseSetDy = check.getBaseSetDy(attFileBoId, startDate, endDate, type);
        // With no base-setting map the method returns an empty list, meaning no field is required.
        if (MapUtils.isEmpty(baseSetDy)){
            if (LOG.isDebugEnabled()){
                LOG.debug("BillCommonCheckHelper.getMustInput,未获取到基础配置Map.");
            }
            return Lists.newArrayListWithCapacity(2);
        }
        DynamicObject baseSet;
        // Prefers the record on the start or end date, as check dictates. It falls back to the
        // record on ownDate when that date has no entry.
        if (check.isUseStartOrEnd()){
            baseSet = baseSetDy.get(startDate);
        }else {
            baseSet = baseSetDy.get(endDate);
        }
        if (Objects.isNull(baseSet)){
            baseSet = baseSetDy.get(ownDate);
        }
        if (baseSet == null){
            LOG.info("BillCommonCheckHelper.getMustInput,未获取到基础配置.");
            return Lists.newArrayListWithCapacity(2);
        }
        List<String> mustInput = checkEnum.getApplyBillBaseSetEnum().getMustInput();
        DynamicObject finalBaseSet = baseSet;
        // Keeps, in their listed order, only the field names whose boolean flag is true on the
        // chosen base setting. For example, if three names are listed and the setting flags the
        // first and third, a list of those two is returned.
        return mustInput.stream().filter(element -> finalBaseSet.getBoolean(element)).collect(Collectors.toList());
    }

    /**
     * 获取匹配的变更配置.
     * 开始方式为0、1、2时, 按参数取开始日期或结束日期对应的配置;
     * 否则取排班日期中的第一天对应的配置.
     *
     * @return 匹配上的配置; 没有匹配上或排班出错时返回空.
     */
    public DynamicObject getMatchChangeSet(){
        String startMethod = entryDy.getString(checkEnum.getStartMethod());
        // Each date is copied into a new Date from its time value. These fields must be set, since
        // a null date throws NullPointerException here.
        Date ownDate = new Date(entryDy.getDate(checkEnum.getOwndate()).getTime());
        Date startDate = new Date(entryDy.getDate(checkEnum.getStartDate()).getTime());
        Date endDate = new Date(entryDy.getDate(checkEnum.getEndDate()).getTime());
        long type = WTCDynamicObjectUtils.getBaseDataId(entryDy, checkEnum.getType());
        Map<Date, DynamicObject> changeSetDy = check.getChangeSetDy(attFileBoId, startDate, endDate, type);
        DynamicObject changeSet;
        // Start methods 0, 1 and 2 key the lookup by the start or end date. Any other value uses
        // the duty-date branch.
        if (StringUtils.equalsAny(startMethod, "0", "1", "2")){
            //按照参数传入开始日期或者结束日期取对应的配置.
            if (check.isUseStartOrEnd()){
                changeSet = changeSetDy.get(startDate);
            }else {
                changeSet = changeSetDy.get(endDate);
            }

        }else {
            //按照排班日期取对应的配置.
            Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDate = check.getDutyDate(attFileBoId, startDate, endDate);
            List<Date> dateList = dutyDate.item1;
            ApplyBillDutyDateErrorEnum errorEnum = dutyDate.item2;
            List<String> msg = WTCCollections.modifiableList();
            // A duty-date error or an empty duty-date list both give null, the same result callers
            // see when the chosen date has no change setting.
            if (errorEnum != null){
                BillValidationMessage shiftErrorMsg = BillValidationUtils.getShiftErrorMsg(errorEnum, billDy, startDate, check.getUnifyBillEnum());
                if (WTCStringUtils.isNotEmpty(shiftErrorMsg.getErrorMessage())){
                    msg.add(shiftErrorMsg.getErrorMessage());
                }
                return null;
            }
            if (CollectionUtils.isEmpty(dateList)){
                return null;
            }
            // Only the first duty date returned is used as the key.
            ownDate = dateList.get(0);
            changeSet = changeSetDy.get(ownDate);
        }
        return changeSet;
    }

    /**
     * 获取匹配的规则.
     *
     * @return 返回该人匹配上的规则; 如果没有匹配上, 则返回空.
     */
    public DynamicObject getMatchRule(){
        // Unwraps the rule from getMatchRuleResult and drops any duty-date error it recorded. The
        // value is null when nothing matched.
        return (DynamicObject)getMatchRuleResult().getCustomData();
    }

    /**
     * 获取匹配的规则.
     * 开始方式为0、1、2时, 按参数取开始日期或结束日期对应的规则;
     * 否则取排班日期中的第一天对应的规则, 排班出错时记录错误信息.
     *
     * @return 校验结果, 匹配上的规则放在自定义数据中; 没有匹配上则为空.
     */
    public BillValidationResult getMatchRuleResult(){
        String startMethod = entryDy.getString(checkEnum.getStartMethod());
        Date startDate = new Date(entryDy.getDate(checkEnum.getStartDate()).getTime());
        Date endDate = new Date(entryDy.getDate(checkEnum.getEndDate()).getTime());
        long type = WTCDynamicObjectUtils.getBaseDataId(entryDy, checkEnum.getType());
        Map<Date, DynamicObject> ruleDy = check.getRuleCalDy(attFileBoId, startDate, endDate, type);
        if (LOG.isDebugEnabled()){
            LOG.debug("BillEntityCheckService#getMatchRule:{}", SerializationUtils.toJsonString(ruleDy));
        }
        DynamicObject rule;
        BillValidationResult billValidationResult = new BillValidationResult();
        if (StringUtils.equalsAny(startMethod, "0", "1", "2")){
            if (check.isUseStartOrEnd()){
                rule = ruleDy.get(startDate);
            }else {
                rule = ruleDy.get(endDate);
            }
        }else {
            Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDate = check.getDutyDate(attFileBoId, startDate, endDate);
            List<Date> dateList = dutyDate.item1;
            ApplyBillDutyDateErrorEnum errorEnum = dutyDate.item2;
            // A duty-date error is recorded on the result as a RULE entry error, but only when its
            // message is non-empty. The rule is then null.
            if (errorEnum != null){
                BillValidationMessage shiftErrorMsg = BillValidationUtils.getShiftErrorMsg(errorEnum, billDy, startDate, check.getUnifyBillEnum());
                if (WTCStringUtils.isNotEmpty(shiftErrorMsg.getErrorMessage())){
                    billValidationResult.addEntryError(rowIndex, billId, entryId, shiftErrorMsg.getErrorMessage(), BillValidFailEnum.RULE);
                }
                rule = null;
            }else if (CollectionUtils.isEmpty(dateList)){
                rule = null;
            }else {
                Date ownDate = dateList.get(0);
                rule = ruleDy.get(ownDate);
            }
        }
        // The rule, possibly null, always goes into the custom data. Without a duty-date error the
        // result holds no errors even when no rule matched, so callers must test the custom data.
        billValidationResult.setCustomData(rule);
        return billValidationResult;
    }

    /**
     * 获取单据关联的基础配置数据.
     * 获取到整个时间段的范围内的基础配置数据后，按照生效时间升序排序，
     * 取用第一个或最后一个时间对应的数据.
     * 返回一个校验结果数据，单据获取结果可以从校验结果中拿出来使用.
     *
     * @return 返回处理结果数据.
     */
    public BillValidationResult getBaseSetDy(){
        BillValidationResult billValidationResult = new BillValidationResult();
        Date startDate = new Date(entryDy.getDate(checkEnum.getStartDate()).getTime());
        Date endDate = new Date(entryDy.getDate(checkEnum.getEndDate()).getTime());
        long type = WTCDynamicObjectUtils.getBaseDataId(entryDy, checkEnum.getType());
        Map<Date, DynamicObject> baseSetDy = check.getBaseSetDy(attFileBoId, startDate, endDate, type);
        if (MapUtils.isEmpty(baseSetDy)){
            LOG.info("未查询到休假基础配置。startDate：{}， endDate:{}, type:{}, attfileBo:{}", startDate, endDate, type, attFileBoId);
            return buildBaseSetBillValidationResult(billValidationResult, startDate, endDate, type);
        }else {
            // Keys are sorted ascending so the earliest or latest effective record can be chosen.
            // For example, keys for the 1st, 5th and 10th give the 1st when
            // check.isUseStartOrEnd() is true and the 10th otherwise. The map is non-empty here,
            // so both indexes are in range.
            List<Date> sortedKeys = baseSetDy.keySet().stream().sorted().collect(Collectors.toList());
            DynamicObject baseSetDyn;
            if (check.isUseStartOrEnd()){
                baseSetDyn = baseSetDy.get(sortedKeys.get(0));
            }else {
                baseSetDyn = baseSetDy.get(sortedKeys.get(sortedKeys.size() - 1));
            }
            // A key mapped to a null value is handled the same way as an empty map.
            if (baseSetDyn == null){
                LOG.info("未查询到休假基础配置,休假规则中可能已经删除了对应的休假类型");
                return buildBaseSetBillValidationResult(billValidationResult, startDate, endDate, type);
            }
            // On success the result carries no error, and callers read the chosen base setting
            // from the custom data.
            billValidationResult.setCustomData(baseSetDyn);
            return billValidationResult;
        }
    }

    /**
     * Adds the no-matching-rule entry error, filling both placeholders with the bill type's
     * description. It returns the same result object it was given, so callers can return it
     * directly.
     */
    @NotNull
    private BillValidationResult buildBaseSetBillValidationResult(BillValidationResult billValidationResult, Date startDate, Date endDate, long type) {
        String billTypeName = check.getUnifyBillEnum().getDescriptionStr();
        String failMsg = ResManager.loadKDString("未匹配到对应的%1$s规则，请检查%2$s方案下的规则。","BillEntityCheckService_5", "wtc-wtbs-business", billTypeName, billTypeName);
        //提供出错信息
        billValidationResult.addEntryError(rowIndex, billId, entryId, failMsg, BillValidFailEnum.RULE);
        return billValidationResult;
    }
}
