/*
 * Works out, for each bill result, the list of types allowed under the calculation rules of its
 * attendance file versions, and stores that list on the result. Only overtime (OT) and vacation
 * (VA) operators, and a context bill type of TP, get real matching; every other bill result gets
 * an empty list. Matching has two stages. First, condition DTOs are gathered from every result and
 * every file version and matched in one batch call. Then the shared batch output is filtered per
 * result by UnifyBillCommonHelper. getResult reads the stored list back by attendance file BO id.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.attfile;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillNoDateLimitDto;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 单据业务全量考勤档案各元素前台考勤类型查询算法 服务类
 *
 */
public class UnifyAttFileTypeService extends AbstractUnifyAttFileService<List<DynamicObject>> {

    private static final Log log = LogFactory.getLog(UnifyAttFileTypeService.class);

    public UnifyAttFileTypeService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        // The start time is paired with the end time taken after the loop, so the logged cost
        // covers both the batch match and the per-result filtering.
        long costStart = System.currentTimeMillis();
        // Stays empty for bill types that skip matching. Those types never call the helper, so the
        // empty list is never read.
        List<RuleConditionRetrieval> ruleConditionRetrievals = new ArrayList<>(0);
        // Runs the batch match once for all bill results, before the per-result loop. The loop
        // below then reuses the same retrievals for every result instead of matching again for
        // each one.
        if (getOperator().getUnifyBillEnum() == UnifyBillEnum.OT
                || getOperator().getUnifyBillEnum() == UnifyBillEnum.VA || getBillInfoContext().getBillType() == UnifyBillEnum.TP) {
            List<RuleConditionBillNoDateLimitDto> noDateLimitDtos = collectAllMatchData();
            ruleConditionRetrievals = RuleConditionBillMatchService.billLimitMatchForType(noDateLimitDtos);
        }
        // Each bill result gets a fresh list. For non-matching bill types the list is set empty,
        // not null, so getResult returns an empty list for them.
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            // 所有考勤档案版本匹配单据规则 范围下因子为类型，匹配后的结果
            List<DynamicObject> allTypeInAttFile = new ArrayList<>(16);
            List<DynamicObject> allAttFileVersion = billServiceResult.getAllAttFileVersion();
            // 考勤档案版本匹配所有规则 按照考勤档案分组
            Map<Long, List<DynamicObject>> allRuleInAttFile = billServiceResult.getRuleInAttFileVersionGroup();

            if (log.isDebugEnabled()) {
                if (!CollectionUtils.isEmpty(allRuleInAttFile)) {
                    log.debug("UnifyAttFileTypeService_allRuleInAttFile allRuleInAttFile.size = {}", allRuleInAttFile.size());
                } else {
                    log.debug("UnifyAttFileTypeService_allRuleInAttFile allRuleInAttFile is empty");
                }
                if (!CollectionUtils.isEmpty(allAttFileVersion)) {
                    log.debug("UnifyAttFileTypeService_allRuleInAttFile allAttFileVersion.size = {}", allAttFileVersion.size());
                } else {
                    log.debug("UnifyAttFileTypeService_allRuleInAttFile allAttFileVersion is empty");
                }
            }
            if (getOperator().getUnifyBillEnum() == UnifyBillEnum.OT
                    || getOperator().getUnifyBillEnum() == UnifyBillEnum.VA || getBillInfoContext().getBillType() == UnifyBillEnum.TP) {
                // The helper fills allTypeInAttFile in place. It narrows the shared batch
                // retrievals to this result's file versions and its grouped rules.
                UnifyBillCommonHelper.limitScopeTypesGroupByAttfileBoNew(allTypeInAttFile, allAttFileVersion, allRuleInAttFile
                        , getOperator().getUnifyBillEnum(), ruleConditionRetrievals);
            }
            // Always runs, even when nothing matched, so every result carries a non-null list.
            billServiceResult.setAllTypeInAttFile(allTypeInAttFile);
        }
        long costEnd = System.currentTimeMillis();
        log.info("UnifyAttFileTypeService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}", costStart, costEnd, costEnd - costStart);
    }

    /**
     * 收集所有业务数据，不包含限定范围
     */
    private List<RuleConditionBillNoDateLimitDto> collectAllMatchData() {
        // A result is skipped when it has no file versions or no rule grouping, so it adds nothing
        // to the batch.
        List<RuleConditionBillNoDateLimitDto> noDateLimitDtos = new ArrayList<>(16);
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            List<DynamicObject> allAttFileVersion = billServiceResult.getAllAttFileVersion();
            Map<Long, List<DynamicObject>> allRuleInAttFile = billServiceResult.getRuleInAttFileVersionGroup();
            if (WTCCollections.isEmpty(allAttFileVersion) || WTCCollections.isEmpty(allRuleInAttFile)) {
                continue;
            }
            for (DynamicObject attFileVersionDy : allAttFileVersion) {
                buildCalRuleEntryDtos(attFileVersionDy, billServiceResult, noDateLimitDtos);
            }
        }
        return noDateLimitDtos;
    }

    /**
     * 收集计算规则中的计算条件到DTO
     * 日期使用考勤档案 bsed和bsled，对于每个考勤档案版本，构建计算规则条件集合开始时间和结束时间集合
     */
    private void buildCalRuleEntryDtos(DynamicObject attFileVersionDy, UnifyBillResult billServiceResult,
                                       List<RuleConditionBillNoDateLimitDto> noDateLimitDtos) {
        // The rule grouping is keyed by file version id, so each version only sees the rules
        // matched to it.
        long attFileVid = attFileVersionDy.getLong("id");
        Map<Long, List<DynamicObject>> allRuleInAttFile = billServiceResult.getRuleInAttFileVersionGroup();
        List<DynamicObject> ruleInAttFileList = allRuleInAttFile.get(attFileVid);

        UnifyBillEnum unifyBillEnum = getOperator().getUnifyBillEnum();
        // 考勤档案 规则 计算条件
        if (WTCCollections.isEmpty(ruleInAttFileList) || unifyBillEnum == null) {
            // Returns with no DTOs when the version has no rules or the operator has no bill enum.
            return;
        }
        // 单据主表信息
        DynamicObject billDy = billServiceResult.getBillDy();
        // 单据分录行标识
        String entryKey = "entryentity";
        if (UnifyBillEnum.OT == unifyBillEnum) {
            // Overtime bills pick their entry key from the apply type on the bill. Every other
            // bill type keeps "entryentity".
            entryKey = getOtApplyEntryKey(billDy);
        }

        // 考勤档案版本开始和结束时间
        Date vStartDate = attFileVersionDy.getDate("bsed");
        Date vEndDate = attFileVersionDy.getDate("bsled");

        // Each calculation-entry row of each rule yields up to two DTOs: one dated at the version
        // start and one at the version end. For example, 2 rules with 3 rows each and distinct
        // start and end dates give up to 12 DTOs.
        for (DynamicObject ruleInAttFile : ruleInAttFileList) {
            DynamicObjectCollection entryEntity = ruleInAttFile
                    .getDynamicObjectCollection(unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getCalEntry());
            for (DynamicObject entryRow : entryEntity) {
                RuleConditionBillNoDateLimitDto noDateLimitDtoStart = buildCalRuleEntryOneDto(attFileVersionDy, unifyBillEnum,
                        vStartDate, billDy, entryKey, entryRow);
                if (noDateLimitDtoStart != null) {
                    noDateLimitDtos.add(noDateLimitDtoStart);
                }
                // When the start date is null, only one DTO is built, and it is dated today. When
                // the start date is set but the end date is null, the dates count as different, so
                // a second DTO is built, and it is also dated today.
                if (vStartDate != null && !vStartDate.equals(vEndDate)) {
                    RuleConditionBillNoDateLimitDto noDateLimitDtoEnd = buildCalRuleEntryOneDto(attFileVersionDy, unifyBillEnum,
                            vEndDate, billDy, entryKey, entryRow);
                    if (noDateLimitDtoEnd != null) {
                        noDateLimitDtos.add(noDateLimitDtoEnd);
                    }
                }
            }
        }
    }

    /**
     * 生成计算规则计算条件中的一行转成Dto
     */
    private RuleConditionBillNoDateLimitDto buildCalRuleEntryOneDto(DynamicObject attFileVersionDy, UnifyBillEnum unifyBillEnum,
                                                                    Date dutyDate, DynamicObject billDy,
                                                                    String entryKey, DynamicObject calEntryRow) {
        long attFileVid = attFileVersionDy.getLong("id");
        long employeeId = attFileVersionDy.getLong("employee.id");
        String calCulDes = calEntryRow.getString(unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getCalCulDes());
        // Rows with an empty condition text return null. The caller drops them, so they never
        // reach the batch match.
        if (HRStringUtils.isEmpty(calCulDes)) {
            return null;
        }

        RuleConditionBillNoDateLimitDto noDateLimitDto = new RuleConditionBillNoDateLimitDto();
        noDateLimitDto.setCondition(calCulDes);
        // The access info is derived from the same condition text stored just above.
        noDateLimitDto.setAccessDto(ConditionValidateService.getRuleConditionInfo(calCulDes));

        noDateLimitDto.setAttFileVId(attFileVid);
        noDateLimitDto.setAttFileV(attFileVersionDy);
        noDateLimitDto.setAttPersonId(employeeId);
        noDateLimitDto.setDempempId(attFileVersionDy.getLong("assignment.id"));
        // Joins the version id and the entry row id. For example, version 10 and row 7 give
        // "10_7". The start-date and end-date DTOs of one row share this key and differ only in
        // duty date.
        noDateLimitDto.setDimensionKey(attFileVid + "_" + calEntryRow.get("id"));
        noDateLimitDto.setBillBusType(unifyBillEnum.name());

        noDateLimitDto.setBillDy(billDy);
        noDateLimitDto.setEntryKey(entryKey);
        // The index is always 0 for these DTOs.
        noDateLimitDto.setIndex(0);

        // 日期为空时使用当天
        if (dutyDate == null) {
            noDateLimitDto.setDutyDate(WTCDateUtils.toDate(LocalDate.now()));
        } else {
            noDateLimitDto.setDutyDate(dutyDate);
        }

        return noDateLimitDto;
    }

    /**
     * 获取加班申请单明细录入方式
     */
    private String getOtApplyEntryKey(DynamicObject billDy) {
        // The default is "scentry". Only the apply type value "1" selects "sdentry". A null bill,
        // or a bill without the otapplytype property, keeps the default.
        String entryKey = "scentry";
        if (billDy != null && billDy.containsProperty("otapplytype")) {
            String otapplytype = billDy.getString("otapplytype");
            if ("1".equals(otapplytype)) {
                entryKey = "sdentry";
            }
        }
        return entryKey;
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAllType;
    }

    @Override
    protected List<DynamicObject> getResult(long attFileBoId) {
        // A linear scan that returns the first result with a matching BO id. It returns an
        // immutable empty list when none matches.
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            if (attFileBoId == billResult.getAttFileBoId()) {
                return billResult.getAllTypeInAttFile();
            }
        }
        return Collections.emptyList();
    }

}
