/*
 * Builds, for each current entry row, a list of BillEntryChgDetailVo by comparing a bill's saved
 * entry rows with the rows being edited, for leave, trip and overtime change bills and their batch
 * forms. The view entry point reads entryid, parentid and entityName, loads the saved bill by
 * parentid, takes the live rows from the parent view's model and dispatches by entity name to
 * three comparers, each switched by an isBatch flag. Each comparer pairs old and new rows (by
 * entryparentid for single leave and trip bills, by index otherwise), walks the row type's
 * properties, keeps a whitelist plus extension fields and formats differences by property kind.
 * All members are static and the field sets are immutable.
 */
package kd.wtc.wtbs.business.bill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.bill.BillEntryChgDetailVo;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * 单据变更信息Map获取服务
 */
public class BillChangeDetailService {
    // 批量更新单据字段标识
    private static final String FIELD_START_DATE_SHOW_STR = "startdateshowstr";
    private static final String FIELD_END_DATE_SHOW_STR = "enddateshowstr";
    /**
     * The *str fields hold the stored value, either JSON or plain text, that parseBatchDateStr
     * decodes. The *showstr fields are the whitelisted properties whose display name labels the
     * change. A batch date change is therefore detected by reading startdatestr or enddatestr
     * while iterating startdateshowstr or enddateshowstr. Renaming either side of a pair breaks
     * that link.
     */
    private static final String FIELD_START_DATE_STR = "startdatestr";
    private static final String FIELD_END_DATE_STR = "enddatestr";
    /**
     * Name of the child collection on a trip batch row. On the old side only its first row is
     * compared. On the new side its first row supplies the date strings, so later child rows never
     * contribute to the result.
     */
    private static final String FIELD_SUB_ENTRY_ENTITY = "subentryentity";
    /**
     * On single leave and trip bills, holds the id of the saved row a current row was derived
     * from. A current row whose value matches no saved row id is skipped and gets no key in the
     * result map.
     */
    private static final String FIELD_ENTRY_PARENT_ID = "entryparentid";

    // 假勤申请字段变更详情比较字段
    private static final Set<String> VA_APPLYCHG_FIELDS = ImmutableSetUtil.of(
            "entryvacationtype", "entrystarttimetext", "entryendtimetext",
            "entryapplytime", "entryunit", "entryreason");

    // 出差申请字段变更详情比较字段
    private static final Set<String> BUSITRIP_CHG_FIELDS = ImmutableSetUtil.of("busitriptype",
            "startdate", "enddate", "triptime",
            "traveltool", "from", "to",
            "tripresontex");

    // 加班申请字段变更详情比较字段
    private static final Set<String> OT_CHG_FIELDS = ImmutableSetUtil.of("sdottype",
            "otstartdate", "otenddate", "otdutydate",
            "compentyped", "ottime", "otresond");

    // 加班批量更新单据字段变更详情录入字段
    private static final Set<String> BATCH_OT_CHG_FIELDS = ImmutableSetUtil.of(
            "overworktypes", "startdate",
            "enddate", "otdutydate",
            "entrycompentype", "applytimetxt");

    // 假勤批量更新单据字段变更详情录入字段
    private static final Set<String> BATCH_VA_CHG_FIELDS = ImmutableSetUtil.of(
            "vacationtypelist", FIELD_START_DATE_SHOW_STR, FIELD_END_DATE_SHOW_STR,
            "applytime", "unit");

    // 出差批量更新单据字段变更详情录入字段
    private static final Set<String> BATCH_BUSI_CHG_FIELDS = ImmutableSetUtil.of(
            "sumbusitriptype", FIELD_START_DATE_SHOW_STR, FIELD_END_DATE_SHOW_STR,
            "sumtriptime", "sumunit", "sumfrom",
            "sumto", "sumtraveltool");

    // 出差批量更新单据：summary字段名到subentryentity字段名的映射
    private static final Map<String, String> BATCH_BUSI_PRE_FIELD_MAP = ImmutableMapUtil.ofEntries(
            new AbstractMap.SimpleEntry<>("sumbusitriptype",         "busitriptype"),
            new AbstractMap.SimpleEntry<>(FIELD_START_DATE_SHOW_STR, "startdate"),
            new AbstractMap.SimpleEntry<>(FIELD_END_DATE_SHOW_STR,   "enddate"),
            new AbstractMap.SimpleEntry<>("sumtriptime",             "triptime"),
            new AbstractMap.SimpleEntry<>("sumunit",                 "unit"),
            new AbstractMap.SimpleEntry<>("sumfrom",                 "from"),
            new AbstractMap.SimpleEntry<>("sumto",                   "to"),
            new AbstractMap.SimpleEntry<>("sumtraveltool",           "traveltool"));

    /**
     * 获取单据分录变更详情
     *
     * @param preEntryEntity 单据变更前分录
     * @param curEntryEntity 单据更新后分录
     * @param entityName     单据标识
     * @param extFields      扩展字段
     */
    private static Map<Long, List<BillEntryChgDetailVo>> getBillEntryChgDetailVos(DynamicObjectCollection preEntryEntity, DynamicObjectCollection curEntryEntity, String entityName, List<String> extFields) {
        // The entity name selects both the comparer and the isBatch mode. Any other name yields an
        // empty map, so the view entry point then returns null for every entry id. The name must
        // be non-null here; the only caller checks for null before calling.
        if (entityName.equals("wtabm_vaupdate")) {
            return getVaBillEntryChgDetailVos(preEntryEntity, curEntryEntity, extFields);
        } else if (entityName.equals("wtam_busibillchange")) {
            return getBusiBillEntryChgDetailVos(preEntryEntity, curEntryEntity, extFields);
        } else if (entityName.equals("wtom_otbillchange")) {
            return getOtBillEntryChgDetailVos(preEntryEntity, curEntryEntity, extFields);
        } else if (entityName.equals("wtom_batchotupdate")) {
            return getBatchOtBillEntryChgDetailVos(preEntryEntity, curEntryEntity, extFields);
        } else if (entityName.equals("wtabm_batchvaupdate")){
            return getBatchVaBillEntryChgDetailVos(preEntryEntity, curEntryEntity, extFields);
        } else if (entityName.equals("wtam_batchbusiupdate")) {
            return getBatchBusiBillEntryChgDetailVos(preEntryEntity, curEntryEntity, extFields);
        } else {
            return Maps.newHashMap();
        }
    }

    /**
     * 获取假勤申请单据分录变更详情
     *
     * @param preEntryEntity 单据变更前分录
     * @param curEntryEntity 单据更新后分录
     * @param extFields      扩展字段
     */
    public static Map<Long, List<BillEntryChgDetailVo>> getVaBillEntryChgDetailVos(DynamicObjectCollection preEntryEntity, DynamicObjectCollection curEntryEntity, List<String> extFields) {
        // Single leave bills pair rows through entryparentid and read the apply time and unit from
        // the entry-prefixed fields.
        return doGetVaBillEntryChgDetailVos(preEntryEntity, curEntryEntity, extFields, false);
    }

    /**
     * 获取假勤批量更新单据分录变更详情
     *
     * @param preEntryEntity 单据变更前分录
     * @param curEntryEntity 单据更新后分录
     * @param extFields      扩展字段
     */
    public static Map<Long, List<BillEntryChgDetailVo>> getBatchVaBillEntryChgDetailVos(DynamicObjectCollection preEntryEntity,
                                                                                        DynamicObjectCollection curEntryEntity,
                                                                                        List<String> extFields) {
        // Batch leave bills pair rows by position, so the old and new collections must keep the
        // same row order.
        return doGetVaBillEntryChgDetailVos(preEntryEntity, curEntryEntity, extFields, true);
    }

    /**
     * 假勤分录变更详情公共逻辑
     *
     * @param preEntryEntity 单据变更前分录
     * @param curEntryEntity 单据更新后分录
     * @param extFields      扩展字段
     * @param isBatch        是否批量更新
     */
    private static Map<Long, List<BillEntryChgDetailVo>> doGetVaBillEntryChgDetailVos(DynamicObjectCollection preEntryEntity,
                                                                                       DynamicObjectCollection curEntryEntity,
                                                                                       List<String> extFields,
                                                                                       boolean isBatch) {
        // The property list comes from the old collection's type. The same property objects are
        // then used to read the current rows, so both collections are expected to share that row
        // type.
        DataEntityPropertyCollection properties = preEntryEntity.getDynamicObjectType().getProperties();
        Map<Long, List<BillEntryChgDetailVo>> changeDetailsMap = Maps.newHashMap();
        // In this leave path the configured scale and rounding mode are applied only to a non-zero
        // apply time. The trip and overtime paths always use 2 places with HALF_UP instead.
        int scale = VaScaleUtils.getScale(); // 数值精度
        RoundingMode roundingMode = VaScaleUtils.getRoundingMode();// 取舍规则

        // 确定字段集、关联字段名
        Set<String> chgFields = isBatch ? BATCH_VA_CHG_FIELDS : VA_APPLYCHG_FIELDS;
        // 申请时长与单位字段：批量更新与普通单据字段名不同
        String applyTimeField = isBatch ? "applytime" : "entryapplytime";
        String unitField = isBatch ? "unit" : "entryunit";

        // Every current row that finds a partner gets a map entry, even when nothing changed, in
        // which case the list is empty. A row with no partner gets no entry at all, so a lookup
        // returns null for it. That null is different from an empty list.
        for (int i = 0; i < curEntryEntity.getRowCount(); i++) {
            DynamicObject curEntry = curEntryEntity.get(i);
            DynamicObject preEntry;
            if (isBatch) {
                // 批量更新：按索引对应
                if (i >= preEntryEntity.size()) {
                    continue;
                }
                preEntry = preEntryEntity.get(i);
            } else {
                // 普通单据：通过 entryparentid 关联
                long parentEntryId = curEntry.getLong(FIELD_ENTRY_PARENT_ID);
                // This is a linear scan for every current row, so the cost grows as rows times
                // saved rows. If several saved rows share the id, the first one wins.
                Optional<DynamicObject> opt = preEntryEntity.stream()
                        .filter(dy -> parentEntryId == dy.getLong("id")).findFirst();
                if (!opt.isPresent()) {
                    continue;
                }
                preEntry = opt.get();
            }

            List<BillEntryChgDetailVo> changeDetails = new ArrayList<>();
            // A property is compared only if it has a display name, is whitelisted or listed in
            // extFields, and is non-null on both sides. Because of the last condition, a field
            // that goes from empty to set, or back, is never reported on this path.
            for (IDataEntityProperty property : properties) {
                if (property.getDisplayName() == null || !(chgFields.contains(property.getName())
                        || (extFields != null && extFields.contains(property.getName()))) ||
                        curEntry.get(property.getName()) == null
                        || preEntry.get(property.getName()) == null) {
                    continue;
                }

                // Combo values are compared as raw stored values. Both sides are shown through the
                // combo's item names rather than their codes. A combo whose value is unchanged
                // falls through to the later instanceof branches.
                if (property instanceof ComboProp && !curEntry.get(property.getName()).equals(preEntry.get(property.getName()))) {
                    changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                            ((ComboProp) property).getItemByName(preEntry.getString(property.getName())),
                            ((ComboProp) property).getItemByName(curEntry.getString(property.getName()))));
                } else if (isBatch && property instanceof MulBasedataProp) {
                    // 批量更新：多选基础资料比较逻辑
                    DynamicObjectCollection preColl = preEntry.getDynamicObjectCollection(property.getName());
                    DynamicObjectCollection curColl = curEntry.getDynamicObjectCollection(property.getName());
                    // Selections are compared as id sets, so order and duplicates do not matter:
                    // {A,B} against {B,A} counts as unchanged. When the sets differ, the names are
                    // joined with commas in stored collection order.
                    Set<Long> preIds = preColl.stream()
                            .map(dy -> dy.getDynamicObject("fbasedataid").getLong("id"))
                            .collect(Collectors.toSet());
                    Set<Long> curIds = curColl.stream()
                            .map(dy -> dy.getDynamicObject("fbasedataid").getLong("id"))
                            .collect(Collectors.toSet());
                    if (!preIds.equals(curIds)) {
                        String preNames = preColl.stream()
                                .map(dy -> dy.getDynamicObject("fbasedataid").getString("name"))
                                .collect(Collectors.joining(","));
                        String curNames = curColl.stream()
                                .map(dy -> dy.getDynamicObject("fbasedataid").getString("name"))
                                .collect(Collectors.joining(","));
                        // One detail is recorded for the whole multi-select field rather than one
                        // per added or removed item.
                        changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                                preNames, curNames));
                    }
                } else if (!isBatch && property instanceof BasedataProp
                        && curEntry.getDynamicObject(property.getName()).getLong("id")
                        != preEntry.getDynamicObject(property.getName()).getLong("id")) {
                    // 普通单据：基础资料比较逻辑
                    changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                            preEntry.getDynamicObject(property.getName()).getString("name"),
                            curEntry.getDynamicObject(property.getName()).getString("name")));
                } else if (property instanceof TextProp) {
                    // Start and end time text on leave rows is rebuilt from the stored dates and
                    // methods before comparing, not compared as typed. The batch and single
                    // layouts keep those values in different fields, hence the two helpers.
                    if (isBatch) {
                        getBatchTimeStrDetail(curEntry, property, preEntry, changeDetails);
                    } else {
                        getTimeStrDetail(curEntry, property, preEntry, changeDetails);
                    }
                } else if (property instanceof DecimalProp) {
                    // Only the apply time field gets unit-aware handling. Any other decimal falls
                    // to the plain comparison in the else branch.
                    if (property.getName().equals(applyTimeField)) {
                        // 申请时长：带单位展示
                        String preUnitCode = preEntry.getString(unitField);
                        String curUnitCode = curEntry.getString(unitField);
                        // If the unit is missing on either side, the apply time is silently left
                        // out for this row. The whole row is not dropped, and no error is raised.
                        if (preUnitCode == null || curUnitCode == null) {
                            continue;
                        }
                        // Unit labels come from the unit ComboProp in the same property list, so
                        // unitField must exist there and be a combo, or the cast fails.
                        String preUnit = ((ComboProp) properties.get(unitField)).getItemByName(preUnitCode);
                        String curUnit = ((ComboProp) properties.get(unitField)).getItemByName(curUnitCode);
                        BigDecimal preApplyTime;
                        BigDecimal curApplyTime;
                        if (isBatch) {
                            // 批量：直接取 applytime 字段
                            preApplyTime = preEntry.getBigDecimal("applytime");
                            curApplyTime = curEntry.getBigDecimal("applytime");
                        } else {
                            // 普通单据：根据单位取对应时长分录字段
                            preApplyTime = BaseSetTimeUnitEnum.DATE.code.equals(preUnitCode)
                                    ? preEntry.getBigDecimal("entryvatimeday")
                                    : preEntry.getBigDecimal("entryvatimehour");
                            curApplyTime = BaseSetTimeUnitEnum.DATE.code.equals(curUnitCode)
                                    ? curEntry.getBigDecimal("entryvatimeday")
                                    : curEntry.getBigDecimal("entryvatimehour");
                        }
                        // The entry is skipped only when the amounts are numerically equal,
                        // ignoring scale, and the unit codes also match. For example, 8 with an
                        // hour unit against 8 with a day unit is still reported.
                        if (preApplyTime.compareTo(curApplyTime) == 0 && HRStringUtils.equals(preUnitCode, curUnitCode)) {
                            continue;
                        }
                        // A zero amount prints as "0" without scaling. Any other amount is rounded
                        // first. With scale 2 and HALF_UP, 1.005 prints as "1.01" followed by a
                        // space and the unit label.
                        changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                                (preApplyTime.compareTo(BigDecimal.ZERO) == 0 ? "0" : preApplyTime.setScale(scale, roundingMode).toString()) + " " + preUnit,
                                (curApplyTime.compareTo(BigDecimal.ZERO) == 0 ? "0" : curApplyTime.setScale(scale, roundingMode).toString()) + " " + curUnit));
                    } else {
                        // Other decimal fields are compared with BigDecimal.equals, which also
                        // compares scale. Both values are shown with plain toString, without
                        // rounding.
                        if (!curEntry.getBigDecimal(property).equals(preEntry.getBigDecimal(property))) {
                            changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                                    preEntry.getBigDecimal(property.getName()).toString(), curEntry.getBigDecimal(property.getName()).toString()));
                        }
                    }
                }
            }
            // The list is stored under the current row's id, not the paired old row's id. The view
            // entry point looks rows up by that id.
            changeDetailsMap.put(curEntry.getLong("id"), changeDetails);
        }
        return changeDetailsMap;
    }

    /**
     * This runs only for single leave bills. The start and end text fields are compared as strings
     * rebuilt by getDateStr, and only when the current text is non-empty. When the current text is
     * empty, or for any other text field, a plain text comparison applies.
     */
    private static void getTimeStrDetail(DynamicObject curEntry, IDataEntityProperty property, DynamicObject preEntry, List<BillEntryChgDetailVo> changeDetails) {
        if (property.getName().equals("entrystarttimetext") && HRStringUtils.isNotEmpty(curEntry.getString("entrystarttimetext"))) {
            String preStartTime = getDateStr(preEntry, true);
            String curStartTime = getDateStr(curEntry, true);
            if (!preStartTime.equals(curStartTime)) {
                changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                        preStartTime, curStartTime));
            }
        } else if (property.getName().equals("entryendtimetext") && HRStringUtils.isNotEmpty(curEntry.getString("entryendtimetext"))) {
            String preEndTime = getDateStr(preEntry, false);
            String curEndTime = getDateStr(curEntry, false);
            if (!preEndTime.equals(curEndTime)) {
                changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                        preEndTime, curEndTime));
            }
        } else {
            // Any other text field, or a time text that is empty on the current side, is compared
            // with null treated as an empty string.
            getTextPropChgDetail(curEntry, property, preEntry, changeDetails);
        }
    }

    /**
     * 假勤批量更新专用：处理起始/结束日期展示字段
     * 存储格式为含 startVaMethod、minStartDateTime、endVaMethod、maxEndDateTime 的 JSON
     */
    private static void getBatchTimeStrDetail(DynamicObject curEntry, IDataEntityProperty property,
                                              DynamicObject preEntry, List<BillEntryChgDetailVo> changeDetails) {
        // For batch leave rows, the value compared is the decoded startdatestr and enddatestr. The
        // visible show-string fields only supply the label and the branch selector.
        if (property.getName().equals(FIELD_START_DATE_SHOW_STR)) {
            String preStartTime = parseBatchDateStr(preEntry.getString(FIELD_START_DATE_STR), true);
            String curStartTime = parseBatchDateStr(curEntry.getString(FIELD_START_DATE_STR), true);
            // Both sides pass through parseBatchDateStr. Two values that decode to the same text,
            // such as a raw readable string and JSON that formats to it, therefore count as
            // unchanged.
            if (!HRStringUtils.equals(preStartTime, curStartTime)) {
                changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                        preStartTime, curStartTime));
            }
        } else if (property.getName().equals(FIELD_END_DATE_SHOW_STR)) {
            String preEndTime = parseBatchDateStr(preEntry.getString(FIELD_END_DATE_STR), false);
            String curEndTime = parseBatchDateStr(curEntry.getString(FIELD_END_DATE_STR), false);
            if (!HRStringUtils.equals(preEndTime, curEndTime)) {
                changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                        preEndTime, curEndTime));
            }
        } else {
            getTextPropChgDetail(curEntry, property, preEntry, changeDetails);
        }
    }

    /**
     * 假勤批量更新专用：将存储的 JSON 字符串解析为可读的日期文本
     *
     * @param json         原始存储值（JSON 格式或已是可读文本）
     * @param isStartDate  true=起始日期字段，false=结束日期字段
     */
    private static String parseBatchDateStr(String json, boolean isStartDate) {
        // Null, empty or unusable input maps to "". A side with no stored value shows as blank,
        // and two blank sides count as equal.
        if (HRStringUtils.isEmpty(json)) {
            return "";
        }
        String trimmed = json.trim();
        // Anything not starting with a brace is taken as already readable and returned trimmed.
        // That lets older plain-text values be compared alongside JSON ones.
        if (!trimmed.startsWith("{")) {
            // 已是可读文本，直接返回
            return trimmed;
        }
        JSONObject jsonObj;
        try {
            // If parsing fails, the raw trimmed text is shown instead of throwing, so one bad
            // value cannot stop the whole comparison.
            jsonObj = JSON.parseObject(trimmed);
        } catch (Exception e) {
            // JSON 解析失败，返回原值
            return trimmed;
        }
        // The start side reads startVaMethod and minStartDateTime, and the end side reads
        // endVaMethod and maxEndDateTime. Both keys must be present, or the result is "".
        if (jsonObj == null) {
            return "";
        }
        String vaMethod;
        Long timestamp;
        if (isStartDate) {
            vaMethod = jsonObj.getString("startVaMethod");
            timestamp = jsonObj.getLong("minStartDateTime");
        } else {
            vaMethod = jsonObj.getString("endVaMethod");
            timestamp = jsonObj.getLong("maxEndDateTime");
        }
        if (vaMethod == null || timestamp == null) {
            return "";
        }
        // The timestamp is read as epoch milliseconds, which is how java.util.Date interprets it.
        Date date = new Date(timestamp);
        // DAY gives a date only, and CUSTOM gives a date and time. Any other method gives the date
        // plus a half-day label: the first label for HALF_UP and the second for any other value,
        // including unknown values.
        if (HRStringUtils.equalsIgnoreCase(vaMethod, WtcTimeRangeBtnTypeEnum.DAY.value)) {
            return WTCInteDateUtil.formatDateBySysTzAndUserFmt(date);
        } else if (HRStringUtils.equalsIgnoreCase(vaMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            return WTCInteDateUtil.formatBySysTzAndUserFmt(date);
        } else {
            String vaMethodStr = HRStringUtils.equalsIgnoreCase(vaMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)
                    ? ResManager.loadKDString("上半天", "BillChangeDetailService_0", "wtc-wtbs-business")
                    : ResManager.loadKDString("下半天", "BillChangeDetailService_1", "wtc-wtbs-business");
            return WTCInteDateUtil.formatDateBySysTzAndUserFmt(date) + " " + vaMethodStr;
        }
    }

    /**
     * Null is treated as "" only for the comparison, so null against "" is not reported. The
     * recorded values are the raw getString results, which may be null.
     */
    private static void getTextPropChgDetail(DynamicObject curEntry, IDataEntityProperty property, DynamicObject preEntry, List<BillEntryChgDetailVo> changeDetails) {
        String preText = preEntry.getString(property.getName()) == null ? "" : preEntry.getString(property.getName());
        String curText = curEntry.getString(property.getName()) == null ? "" : curEntry.getString(property.getName());
        if (!preText.equals(curText)) {
            changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                    preEntry.getString(property.getName()), curEntry.getString(property.getName())));
        }
    }


    /**
     * 获取出差单据分录变更详情
     *
     * @param preEntryEntity 单据变更前分录
     * @param curEntryEntity 单据更新后分录
     * @param extFields      扩展字段
     */
    public static Map<Long, List<BillEntryChgDetailVo>> getBusiBillEntryChgDetailVos(DynamicObjectCollection preEntryEntity, DynamicObjectCollection curEntryEntity, List<String> extFields) {
        // Single trip bills pair rows through entryparentid and use the same field names on both
        // sides.
        return doGetBusiBillEntryChgDetailVos(preEntryEntity, curEntryEntity, extFields, false);
    }

    /**
     * 获取出差批量更新单据分录变更详情
     *
     * @param preEntryEntity 单据变更前分录
     * @param curEntryEntity 单据更新后分录
     * @param extFields      扩展字段
     */
    public static Map<Long, List<BillEntryChgDetailVo>> getBatchBusiBillEntryChgDetailVos(DynamicObjectCollection preEntryEntity,
                                                                                           DynamicObjectCollection curEntryEntity,
                                                                                           List<String> extFields) {
        // Batch trip rows are compared against the first child row of the old row at the same
        // index, with summary field names mapped to child names.
        return doGetBusiBillEntryChgDetailVos(preEntryEntity, curEntryEntity, extFields, true);
    }

    /**
     * 出差分录变更详情公共逻辑
     *
     * @param preEntryEntity 单据变更前分录
     * @param curEntryEntity 单据更新后分录
     * @param extFields      扩展字段
     * @param isBatch        是否批量更新
     */
    private static Map<Long, List<BillEntryChgDetailVo>> doGetBusiBillEntryChgDetailVos(DynamicObjectCollection preEntryEntity,
                                                                                          DynamicObjectCollection curEntryEntity,
                                                                                          List<String> extFields,
                                                                                          boolean isBatch) {
        // 批量更新时变更前属性集合取自首个子分录行
        DataEntityPropertyCollection curProperties = curEntryEntity.getDynamicObjectType().getProperties();
        // In batch mode the old-side property list is unknown until a first old child row is
        // found. It is then taken from that row's type and reused for every later row.
        DataEntityPropertyCollection preProperties = isBatch ? null : preEntryEntity.getDynamicObjectType().getProperties();
        Map<Long, List<BillEntryChgDetailVo>> changeDetailsMap = Maps.newHashMap();

        // Only the current side of a batch row uses the sum-prefixed names. The old side always
        // reads triptime and unit, because it is a child row or a single-bill row.
        Set<String> chgFields = isBatch ? BATCH_BUSI_CHG_FIELDS : BUSITRIP_CHG_FIELDS;
        String curTripTimeField = isBatch ? "sumtriptime" : "triptime";
        String curUnitField     = isBatch ? "sumunit"     : "unit";
        String preTripTimeField = "triptime";
        String preUnitField     = "unit";

        for (int i = 0; i < curEntryEntity.getRowCount(); i++) {
            DynamicObject curEntry = curEntryEntity.get(i);
            // 单据变更前分录映射
            DynamicObject preEntry;
            if (isBatch) {
                // 按索引对应，取变更前行 subentryentity 的首行作为比较数据
                if (i >= preEntryEntity.size()) {
                    continue;
                }
                DynamicObjectCollection preSubColl = preEntryEntity.get(i)
                        .getDynamicObjectCollection(FIELD_SUB_ENTRY_ENTITY);
                if (preSubColl == null || preSubColl.isEmpty()) {
                    continue;
                }
                preEntry = preSubColl.get(0);
                // 从 preEntry 动态对象获取属性集合
                if (preProperties == null) {
                    preProperties = preEntry.getDynamicObjectType().getProperties();
                }
            } else {
                long parentEntryId = curEntry.getLong(FIELD_ENTRY_PARENT_ID);
                Optional<DynamicObject> opt = preEntryEntity.stream()
                        .filter(dy -> parentEntryId == dy.getLong("id")).findFirst();
                if (!opt.isPresent()) {
                    continue;
                }
                preEntry = opt.get();
            }

            // 确定当前属性遍历集合
            DataEntityPropertyCollection properties = isBatch ? curProperties : preProperties;

            List<BillEntryChgDetailVo> changeDetails = new ArrayList<>();
            for (IDataEntityProperty property : properties) {
                String curFieldName = property.getName();
                // 批量更新需要跨集合映射字段名；普通单据 pre/cur 字段名相同
                String preFieldName = isBatch ? BATCH_BUSI_PRE_FIELD_MAP.getOrDefault(curFieldName, curFieldName)
                        : curFieldName;
                // If the mapped name does not exist in the old row type, preProperty is null and
                // the filter below skips the field.
                IDataEntityProperty preProperty = isBatch ? preProperties.get(preFieldName) : property;

                // Unlike the leave and overtime paths, a field is skipped only when both sides are
                // null. A value that is added or cleared is therefore reported here.
                if (property.getDisplayName() == null || !(chgFields.contains(curFieldName)
                        || (extFields != null && extFields.contains(curFieldName)))
                        || preProperty == null
                        || (curEntry.get(curFieldName) == null && preEntry.get(preFieldName) == null)) {
                    continue;
                }

                // Objects.equals allows either side to be null. The old side is shown through its
                // own combo items when its property is a combo, otherwise as raw text.
                if (property instanceof ComboProp && !Objects.equals(curEntry.get(curFieldName), preEntry.get(preFieldName))) {
                    String preDisplay = preProperty instanceof ComboProp
                            ? ((ComboProp) preProperty).getItemByName(preEntry.getString(preFieldName))
                            : preEntry.getString(preFieldName);
                    changeDetails.add(new BillEntryChgDetailVo(
                            property.getDisplayName().getLocaleValue(),
                            preDisplay,
                            ((ComboProp) property).getItemByName(curEntry.getString(curFieldName))));
                } else if (isBatch && property instanceof MulBasedataProp) {
                    // The same id-set comparison as in the leave path, except that the old
                    // collection is read under the mapped field name.
                    DynamicObjectCollection preColl = preEntry.getDynamicObjectCollection(preFieldName);
                    DynamicObjectCollection curColl = curEntry.getDynamicObjectCollection(curFieldName);
                    Set<Long> preIds = preColl.stream()
                            .map(dy -> dy.getDynamicObject("fbasedataid").getLong("id"))
                            .collect(Collectors.toSet());
                    Set<Long> curIds = curColl.stream()
                            .map(dy -> dy.getDynamicObject("fbasedataid").getLong("id"))
                            .collect(Collectors.toSet());
                    if (!preIds.equals(curIds)) {
                        String preNames = preColl.stream()
                                .map(dy -> dy.getDynamicObject("fbasedataid").getString("name"))
                                .collect(Collectors.joining(","));
                        String curNames = curColl.stream()
                                .map(dy -> dy.getDynamicObject("fbasedataid").getString("name"))
                                .collect(Collectors.joining(","));
                        changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                                preNames, curNames));
                    }
                } else if (property instanceof BasedataProp) {
                    // A missing reference counts as id 0 and shows as "". Clearing or newly
                    // setting a base-data field is therefore reported, with one side blank.
                    DynamicObject curDy = curEntry.getDynamicObject(curFieldName);
                    DynamicObject preDy = preEntry.getDynamicObject(preFieldName);
                    long curId = curDy != null ? curDy.getLong("id") : 0;
                    long preId = preDy != null ? preDy.getLong("id") : 0;
                    if (curId != preId) {
                        changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                                preDy != null ? preDy.getString("name") : "",
                                curDy != null ? curDy.getString("name") : ""));
                    }
                } else if (property instanceof TextProp) {
                    // Batch text fields may use mapped names and date strings from child rows.
                    // Single-bill text is compared directly under the same name.
                    if (isBatch) {
                        getBatchBusiTimeStrDetail(curEntry, property, preEntry, preFieldName, changeDetails);
                    } else {
                        getTextPropChgDetail(curEntry, property, preEntry, changeDetails);
                    }
                } else if (!isBatch && property instanceof DateTimeProp) {
                    // Only single trip bills format dates by their start and end method. The old
                    // row's property list supplies the method combos for both sides.
                    getDateTimeChgDetail(property, preEntry, properties, curEntry, changeDetails);
                } else if (property instanceof DecimalProp) {
                    // Duration and unit are read under each side's own field names, because batch
                    // rows keep them under sumtriptime and sumunit.
                    if (curFieldName.equals(curTripTimeField)) {
                        // 出差时长：根据各自单位字段分别取对应值
                        BigDecimal preApplyTime = preEntry.getBigDecimal(preTripTimeField);
                        BigDecimal curApplyTime = curEntry.getBigDecimal(curTripTimeField);
                        String preUnitCode = preEntry.getString(preUnitField);
                        String curUnitCode = curEntry.getString(curUnitField);
                        if (preUnitCode == null || curUnitCode == null) {
                            continue;
                        }
                        // 各自用自己 entry 的 ComboProp 取展示文本
                        String preUnit = ((ComboProp) preProperties.get(preUnitField)).getItemByName(preUnitCode);
                        String curUnit = ((ComboProp) curProperties.get(curUnitField)).getItemByName(curUnitCode);
                        // The entry is skipped only when the numbers are equal, ignoring scale,
                        // and the unit codes match. Otherwise both sides are printed with 2 places
                        // and HALF_UP: 1.5 becomes "1.50" plus the label, while zero stays "0".
                        if (preApplyTime.compareTo(curApplyTime) == 0 && HRStringUtils.equals(preUnitCode, curUnitCode)) {
                            continue;
                        }
                        changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                                (preApplyTime.compareTo(BigDecimal.ZERO) == 0 ? "0" : preApplyTime.setScale(2, RoundingMode.HALF_UP).toString()) + " " + preUnit,
                                (curApplyTime.compareTo(BigDecimal.ZERO) == 0 ? "0" : curApplyTime.setScale(2, RoundingMode.HALF_UP).toString()) + " " + curUnit));
                    } else {
                        // Other decimals are compared with BigDecimal.equals under each side's
                        // field name and shown unrounded.
                        if (!curEntry.getBigDecimal(curFieldName).equals(preEntry.getBigDecimal(preFieldName))) {
                            changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                                    preEntry.getBigDecimal(preFieldName).toString(), curEntry.getBigDecimal(curFieldName).toString()));
                        }
                    }
                }
            }
            // As in the leave path, the key is the current row's id, and a paired row with no
            // changes still gets an empty list.
            changeDetailsMap.put(curEntry.getLong("id"), changeDetails);
        }
        return changeDetailsMap;
    }

    /**
     * For the show-string fields, the old value comes from the old child row's startdatestr or
     * enddatestr, and the new value from the current row's first child row. If the current row has
     * no child rows, the comparison falls back to plain text under the mapped name.
     */
    private static void getBatchBusiTimeStrDetail(DynamicObject curEntry, IDataEntityProperty property,
                                                   DynamicObject preEntry, String preFieldName,
                                                   List<BillEntryChgDetailVo> changeDetails) {
        if (property.getName().equals(FIELD_START_DATE_SHOW_STR)) {
            // 出差批量：cur 从 subentryentity 首行读 startdatestr，pre 从变更前行读
            DynamicObjectCollection curSubEntry = curEntry.getDynamicObjectCollection(FIELD_SUB_ENTRY_ENTITY);
            if (curSubEntry == null || curSubEntry.isEmpty()) {
                compareTextByPreFieldName(curEntry, property, preEntry, preFieldName, changeDetails);
                return;
            }
            String preStartTime = parseBatchDateStr(preEntry.getString(FIELD_START_DATE_STR), true);
            String curStartTime = parseBatchDateStr(curSubEntry.get(0).getString(FIELD_START_DATE_STR), true);
            if (!HRStringUtils.equals(preStartTime, curStartTime)) {
                changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                        preStartTime, curStartTime));
            }
        } else if (property.getName().equals(FIELD_END_DATE_SHOW_STR)) {
            DynamicObjectCollection curSubEntry = curEntry.getDynamicObjectCollection(FIELD_SUB_ENTRY_ENTITY);
            if (curSubEntry == null || curSubEntry.isEmpty()) {
                compareTextByPreFieldName(curEntry, property, preEntry, preFieldName, changeDetails);
                return;
            }
            String preEndTime = parseBatchDateStr(preEntry.getString(FIELD_END_DATE_STR), false);
            String curEndTime = parseBatchDateStr(curSubEntry.get(0).getString(FIELD_END_DATE_STR), false);
            if (!HRStringUtils.equals(preEndTime, curEndTime)) {
                changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                        preEndTime, curEndTime));
            }
        } else {
            // Other batch trip text fields are compared as text, reading the old side under the
            // mapped name.
            compareTextByPreFieldName(curEntry, property, preEntry, preFieldName, changeDetails);
        }
    }

    /**
     * 文本字段比较：pre 用映射后字段名取值，cur 用 property 本名取值
     */
    private static void compareTextByPreFieldName(DynamicObject curEntry, IDataEntityProperty property,
                                                    DynamicObject preEntry, String preFieldName,
                                                    List<BillEntryChgDetailVo> changeDetails) {
        // Unlike getTextPropChgDetail, this records the texts after null has been turned into "",
        // so the detail never holds null.
        String preText = preEntry.getString(preFieldName) == null ? "" : preEntry.getString(preFieldName);
        String curText = curEntry.getString(property.getName()) == null ? "" : curEntry.getString(property.getName());
        if (!preText.equals(curText)) {
            changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(), preText, curText));
        }
    }


    /**
     * 获取加班单据分录变更详情
     *
     * @param preEntryEntity 单据变更前分录
     * @param curEntryEntity 单据更新后分录
     * @param extFields      扩展字段
     */
    public static Map<Long, List<BillEntryChgDetailVo>> getOtBillEntryChgDetailVos(DynamicObjectCollection preEntryEntity, DynamicObjectCollection curEntryEntity, List<String> extFields) {
        // Single overtime bills also pair rows by index, not through entryparentid.
        return doGetOtBillEntryChgDetailVos(preEntryEntity, curEntryEntity, extFields, false);
    }

    /**
     * 获取加班批量更新单据分录变更详情
     *
     * @param preEntryEntity 单据变更前分录
     * @param curEntryEntity 单据更新后分录
     * @param extFields      扩展字段
     */
    public static Map<Long, List<BillEntryChgDetailVo>> getBatchOtBillEntryChgDetailVos(DynamicObjectCollection preEntryEntity,
                                                                                         DynamicObjectCollection curEntryEntity,
                                                                                         List<String> extFields) {
        // Batch overtime rows are paired by index in the same way, and add handling for
        // multi-select fields and for applytime with its unit.
        return doGetOtBillEntryChgDetailVos(preEntryEntity, curEntryEntity, extFields, true);
    }

    private static Map<Long, List<BillEntryChgDetailVo>> doGetOtBillEntryChgDetailVos(DynamicObjectCollection preEntryEntity,
                                                                                        DynamicObjectCollection curEntryEntity,
                                                                                        List<String> extFields,
                                                                                        boolean isBatch) {
        // The old collection's row type drives the iteration for both single and batch overtime
        // rows.
        DataEntityPropertyCollection properties = preEntryEntity.getDynamicObjectType().getProperties();
        Map<Long, List<BillEntryChgDetailVo>> changeDetailsMap = Maps.newHashMap();
        Set<String> chgFields = isBatch ? BATCH_OT_CHG_FIELDS : OT_CHG_FIELDS;
        for (int i = 0; i < curEntryEntity.getRowCount(); i++) {
            DynamicObject curEntry = curEntryEntity.get(i);
            // A current row beyond the end of the old rows has no partner and is left out of the
            // map.
            if (i >= preEntryEntity.size()) {
                continue;
            }
            DynamicObject preEntry = preEntryEntity.get(i);
            List<BillEntryChgDetailVo> changeDetails = new ArrayList<>();
            for (IDataEntityProperty property : properties) {
                // As in the leave path, a field that is null on either side is skipped, so setting
                // or clearing a value is not reported.
                if (property.getDisplayName() == null || !(chgFields.contains(property.getName())
                        || (extFields != null && extFields.contains(property.getName()))) ||
                        curEntry.get(property.getName()) == null
                        || preEntry.get(property.getName()) == null){
                    continue;
                }
                if (property instanceof ComboProp && !curEntry.get(property.getName()).equals(preEntry.get(property.getName()))) {
                    changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                            ((ComboProp) property).getItemByName(preEntry.getString(property.getName())),
                            ((ComboProp) property).getItemByName(curEntry.getString(property.getName()))));
                } else if (isBatch && property instanceof MulBasedataProp) {
                    // 批量更新：多选基础资料比较逻辑
                    DynamicObjectCollection preColl = preEntry.getDynamicObjectCollection(property.getName());
                    DynamicObjectCollection curColl = curEntry.getDynamicObjectCollection(property.getName());
                    Set<Long> preIds = preColl.stream()
                            .map(dy -> dy.getDynamicObject("fbasedataid").getLong("id"))
                            .collect(Collectors.toSet());
                    Set<Long> curIds = curColl.stream()
                            .map(dy -> dy.getDynamicObject("fbasedataid").getLong("id"))
                            .collect(Collectors.toSet());
                    if (!preIds.equals(curIds)) {
                        String preNames = preColl.stream()
                                .map(dy -> dy.getDynamicObject("fbasedataid").getString("name"))
                                .collect(Collectors.joining(","));
                        String curNames = curColl.stream()
                                .map(dy -> dy.getDynamicObject("fbasedataid").getString("name"))
                                .collect(Collectors.joining(","));
                        changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                                preNames, curNames));
                    }
                } else if (property instanceof BasedataProp && curEntry.getDynamicObject(property).getLong("id") != preEntry.getDynamicObject(property).getLong("id")) {
                    // Single base data is compared by id and shown by name. Both sides are known
                    // to be non-null because of the filter above.
                    changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                            preEntry.getDynamicObject(property.getName()).getString("name"),
                            curEntry.getDynamicObject(property.getName()).getString("name")));
                } else if (property instanceof TextProp && !curEntry.getString(property).equals(preEntry.getString(property))) {
                    // This branch is entered only when the raw strings differ. The helper then
                    // compares again with null treated as "".
                    getTextPropChgDetail(curEntry, property, preEntry, changeDetails);
                } else if (property instanceof DateTimeProp) {
                    String preTime;
                    String curTime;
                    // The batch duty date is shown as a date only, in the system time zone. Other
                    // date-time fields use the user's time zone and full format. A difference that
                    // disappears after formatting is not reported.
                    if (isBatch && property.getName().equals("otdutydate")) {
                        // 批量加班任务日期：按系统时区以日期格式格式化
                        preTime = WTCInteDateUtil.formatDateBySysTzAndUserFmt(preEntry.getDate(property.getName()));
                        curTime = WTCInteDateUtil.formatDateBySysTzAndUserFmt(curEntry.getDate(property.getName()));
                    } else {
                        preTime = WTCInteDateUtil.formatByUserTzAndFmt(preEntry.getDate(property.getName()));
                        curTime = WTCInteDateUtil.formatByUserTzAndFmt(curEntry.getDate(property.getName()));
                    }
                    if (!HRStringUtils.equals(preTime, curTime)) {
                        changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(), preTime, curTime));
                    }
                } else if (property instanceof DecimalProp) {
                    // Only batch rows format applytime together with its unit. Single overtime
                    // decimals such as ottime use the plain numeric comparison.
                    if (isBatch && property.getName().equals("applytime")) {
                        // 申请时长：带单位展示
                        String preUnitCode = preEntry.getString("unit");
                        String curUnitCode = curEntry.getString("unit");
                        if (preUnitCode == null || curUnitCode == null) {
                            continue;
                        }
                        // The unit labels come from the unit combo in the old row's property list,
                        // so that field must exist and be a combo.
                        String preUnit = ((ComboProp) properties.get("unit")).getItemByName(preUnitCode);
                        String curUnit = ((ComboProp) properties.get("unit")).getItemByName(curUnitCode);
                        BigDecimal preApplyTime = preEntry.getBigDecimal("applytime");
                        BigDecimal curApplyTime = curEntry.getBigDecimal("applytime");
                        if (preApplyTime.compareTo(curApplyTime) == 0 && HRStringUtils.equals(preUnitCode, curUnitCode)) {
                            continue;
                        }
                        // Amounts are printed with 2 places and HALF_UP, and a zero amount as "0".
                        // For example, 2.345 hours prints as "2.35" followed by the label.
                        changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                                (preApplyTime.compareTo(BigDecimal.ZERO) == 0 ? "0" : preApplyTime.setScale(2, RoundingMode.HALF_UP).toString()) + " " + preUnit,
                                (curApplyTime.compareTo(BigDecimal.ZERO) == 0 ? "0" : curApplyTime.setScale(2, RoundingMode.HALF_UP).toString()) + " " + curUnit));
                    } else if (curEntry.getBigDecimal(property.getName()).compareTo(preEntry.getBigDecimal(property.getName())) != 0) {
                        // This comparison uses compareTo, so 2.0 and 2.00 count as unchanged.
                        changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(),
                                preEntry.getBigDecimal(property.getName()).toString(), curEntry.getBigDecimal(property.getName()).toString()));
                    }
                }
            }
            changeDetailsMap.put(curEntry.getLong("id"), changeDetails);
        }
        return changeDetailsMap;
    }

    /**
     * startdate and enddate are shown through the row's start or end method. Other date-time
     * fields are shown as full date-time in the user's time zone. A change is recorded only when
     * the formatted strings differ.
     */
    private static void getDateTimeChgDetail(IDataEntityProperty property, DynamicObject preEntry, DataEntityPropertyCollection properties, DynamicObject curEntry, List<BillEntryChgDetailVo> changeDetails) {
        String preTime;
        String curTime;
        if (property.getName().equals("startdate")) {
            preTime = getStartTimeStr(preEntry, property, properties);
            curTime = getStartTimeStr(curEntry, property, properties);
        } else if (property.getName().equals("enddate")) {
            preTime = getEndTimeStr(preEntry, property, properties);
            curTime = getEndTimeStr(curEntry, property, properties);
        } else {
            preTime = WTCInteDateUtil.formatByUserTzAndFmt(preEntry.getDate(property.getName()));
            curTime = WTCInteDateUtil.formatByUserTzAndFmt(curEntry.getDate(property.getName()));
        }
        if (!HRStringUtils.equals(preTime, curTime)) {
            changeDetails.add(new BillEntryChgDetailVo(property.getDisplayName().getLocaleValue(), preTime, curTime));
        }
    }

    /**
     * A row with no start method shows "". Otherwise, apart from the case marked below, the date
     * is followed by the method's combo label, taken from the properties that were passed in.
     */
    private static String getStartTimeStr(DynamicObject entry, IDataEntityProperty property, DataEntityPropertyCollection properties) {
        if (entry.get("startmethod") == null) {
            return "";
        }
        // 方式 "3" 展示完整日期时间
        if (entry.getString("startmethod").equals("3")) {
            return WTCInteDateUtil.formatByUserTzAndFmt(entry.getDate(property));
        }
        return WTCInteDateUtil.formatDateBySysTzAndUserFmt(entry.getDate(property))
                + " " + ((ComboProp) properties.get("startmethod")).getItemByName(entry.getString("startmethod"));
    }

    /**
     * This mirrors getStartTimeStr, but uses endmethod and its combo for the label.
     */
    private static String getEndTimeStr(DynamicObject entry, IDataEntityProperty property, DataEntityPropertyCollection properties) {
        if (entry.get("endmethod") == null) {
            return "";
        }
        // 方式 "3" 展示完整日期时间
        if (entry.getString("endmethod").equals("3")) {
            return WTCInteDateUtil.formatByUserTzAndFmt(entry.getDate(property));
        }
        return WTCInteDateUtil.formatDateBySysTzAndUserFmt(entry.getDate(property))
                + " " + ((ComboProp) properties.get("endmethod")).getItemByName(entry.getString("endmethod"));
    }

    /**
     * 获取单据变更信息
     *
     * @param view 视图
     */
    public static List<BillEntryChgDetailVo> getBillEntryChgDetailVos(IFormView view) {
        // The entry id, the saved bill id and the entity name all come from the form's show
        // parameters.
        Long entryId = WTCDynamicObjectUtils.getLongPramsFromShowParameter(view.getFormShowParameter(), "entryid");
        Long parentId = WTCDynamicObjectUtils.getLongPramsFromShowParameter(view.getFormShowParameter(), "parentid");
        String entityName = (String) view.getFormShowParameter().getCustomParam("entityName");
        IFormView parentView = view.getParentViewNoPlugin();
        // Extension fields are taken from the parent view and widen the whitelist of every
        // comparer.
        List<String> extFields = BillCommonService.getInstance().getExtFields(parentView);
        // 加班单据明细内维护
        String entryEntityName;
        // Overtime change bills keep their rows under sdentry; every other bill type uses
        // entryentity.
        if (HRStringUtils.equals(entityName, "wtom_otbillchange")) {
            entryEntityName = "sdentry";
        } else {
            entryEntityName = "entryentity";
        }
        // If any of the three parameters is missing, the method returns null without reading any
        // data.
        if (entryId != null && parentId != null && entityName != null) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
            // The new side is the parent form's live, possibly unsaved model, while the old side
            // is reloaded by parentId. The comparison therefore shows edits against the stored
            // bill.
            DynamicObject parentDataEntity = view.getParentViewNoPlugin().getModel().getDataEntity(true);
            DynamicObjectCollection preEntryEntity = serviceHelper.loadSingle(parentId).getDynamicObjectCollection(entryEntityName);
            DynamicObjectCollection curEntryEntity = parentDataEntity.getDynamicObjectCollection(entryEntityName);

            Map<Long, List<BillEntryChgDetailVo>> changeDetailsMap = getBillEntryChgDetailVos(preEntryEntity, curEntryEntity, entityName, extFields);
            // The result is null when the row was not paired or the entity is unsupported, and an
            // empty list when the row was paired but has no changes.
            return changeDetailsMap.get(entryId);
        }
        return null;
    }

    /**
     * The choice between date-only (DAY) and date-time (CUSTOM) is made from entrystartmethod for
     * both ends. Only the half-day branch reads entryendmethod, to label the end date separately.
     */
    private static String getDateStr(DynamicObject row, boolean isStartDate) {
        String entryStartVaMethod = row.getString("entrystartmethod");
        String entryEndVaMethod = row.getString("entryendmethod");
        Date entryStartDate = row.getDate("entrystartdate");
        Date entryEndDate = row.getDate("entryenddate");
        String dateStr;
        if (HRStringUtils.equalsIgnoreCase(entryStartVaMethod, WtcTimeRangeBtnTypeEnum.DAY.value)) {
            dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(isStartDate ? entryStartDate : entryEndDate);
        } else if (HRStringUtils.equalsIgnoreCase(entryStartVaMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            dateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(isStartDate ? entryStartDate : entryEndDate);
        } else {
            String vaStartMethodStr = HRStringUtils.equalsIgnoreCase(entryStartVaMethod,
                    WtcTimeRangeBtnTypeEnum.HALF_UP.value) ? ResManager.loadKDString("上半天", "BillChangeDetailService_0", "wtc-wtbs-business") :
                    ResManager.loadKDString("下半天", "BillChangeDetailService_1", "wtc-wtbs-business");
            String vaEndMethodStr = HRStringUtils.equalsIgnoreCase(entryEndVaMethod,
                    WtcTimeRangeBtnTypeEnum.HALF_UP.value) ? ResManager.loadKDString("上半天", "BillChangeDetailService_0", "wtc-wtbs-business") :
                    ResManager.loadKDString("下半天", "BillChangeDetailService_1", "wtc-wtbs-business");
            // Both labelled strings are always built, and only the one for the requested side is
            // returned, for example the start date followed by its half-day label.
            String startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryStartDate) + " " + vaStartMethodStr;
            String endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryEndDate) + " " + vaEndMethodStr;
            dateStr = isStartDate ? startDateStr : endDateStr;
        }
        return dateStr;
    }

}
