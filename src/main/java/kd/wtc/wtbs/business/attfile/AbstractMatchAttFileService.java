/*
 * Assigns attendance-file (任职经历) numbers to imported or on-screen bill rows by matching each row's
 * employee number and business date against that person's attendance files. The static
 * buildBillData path splits one imported bill into several when its entries fall under different
 * files, using a distributed-cache map of people who have more than one file. The instance path
 * first collects employee numbers and a date range from all rows, logs unknown numbers, loads the
 * files in that range, and then writes a number into each row's target field. Subclasses decide,
 * through matchAttFile, which of several candidate files a row gets. Row fields are read and
 * written through getRowObj and setRowObj, which accept ImportBillData, Map and DynamicObject
 * rows.
 */
package kd.wtc.wtbs.business.attfile;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.plugin.AfterParseBillDataEventArgs;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper.AttFileBo;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.third.util.ObjectUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 匹配工号+时间到人员任职经历
 */
public abstract class AbstractMatchAttFileService {

    private static final Log LOG = LogFactory.getLog(AbstractMatchAttFileService.class);
    /**
     * Key under which each entry, and each split bill, carries its spreadsheet row index;
     * buildBillData uses it for the start and end rows of each new bill.
     */
    private static final String KEY_EXCELINDEX = "$excelIndex";

    /**
     * Cache lifetime in seconds (600) for the serialized person-number-to-files map built by
     * getAttFileNumByPersonNum.
     */
    private static final int MAX_CACHE_SECOND = 10 * 60;
    private static final String CACHE_KEY_ATTFILE_NUM_BY_PERSON_NUM = "cacheAttFileNumByPersonNum";

    /**
     * Row field keys given by the subclass; each may be a dotted path such as "entry.field" that
     * getRowObj resolves into lists. The date key may be null, in which case setAttFileNumber uses
     * the overall date range as each row's dates and the schedule-import path skips every row.
     */
    private final String matchAttFilePersonNumKey;
    private final String matchAttFileDateKey;
    private final String attFileTargetKey;

    public AbstractMatchAttFileService(String matchAttFilePersonNumKey, String matchAttFileDateKey, String attFileTargetKey) {
        this.matchAttFilePersonNumKey = matchAttFilePersonNumKey;
        this.matchAttFileDateKey = matchAttFileDateKey;
        this.attFileTargetKey = attFileTargetKey;
    }

    /**
     * Older overload that picks "startdate" or "enddate" as the entry date key from the bill check
     * setting in useStartDateCheckBill.
     */
    @Deprecated
    public static void buildBillData(AfterParseBillDataEventArgs args, String entryEntityKey, String personNumKey, String attFileKey) {
        String dateKey = useStartDateCheckBill() ? "startdate" : "enddate";
        buildBillData(args, entryEntityKey, personNumKey, attFileKey, dateKey);
    }

    /**
     * Splits one imported bill into one bill per consecutive run of entries that fall under the
     * same attendance file. Example: files A covering days 1–31 and B covering days 32–60, entries
     * on days 5, 20 and 40 give two bills, [5, 20] tagged with A and [40] tagged with B. Any
     * failure is logged and the split result is reset to null so the import keeps the bill
     * unsplit.
     */
    public static void buildBillData(AfterParseBillDataEventArgs args, String entryEntityKey, String personNumKey, String attFileKey, String dateKey) {
        try {
            ImportBillData billData = args.getData();
            if (ObjectUtils.anyNull(billData, entryEntityKey, personNumKey, attFileKey)) {
                return;
            }
            JSONObject data = billData.getData();
            String mainEntityId = billData.getMainEntityId();
            if (ObjectUtils.anyNull(data, mainEntityId) || !(data.get(mainEntityId) instanceof JSONObject)) {
                return;
            }
            JSONObject jsonData = (JSONObject) data.get(mainEntityId);
            JSONArray entryArray = jsonData.getJSONArray(entryEntityKey);
            // A bill with zero or one entry cannot need splitting, so it is left alone.
            if(WTCCollections.isEmpty(entryArray) || entryArray.size() == 1) {
                return;
            }
            
            String personNum = jsonData.getString(personNumKey);
            // The cached map only holds people with more than one file, so a person with a single
            // file returns null here and the bill stays whole.
            List<AttFileBo> attFileBos = getAttFileNumByPersonNum().get(personNum);
            if (WTCCollections.isEmpty(attFileBos)) {
                return;
            }
            
            List<List<JSONObject>> boGroups = groupEntriesByBo(entryArray, attFileBos, dateKey);
            // One group means every entry matched the same file, or none did, so no split is
            // needed.
            if (boGroups.size() <= 1) {
                return;
            }

            int billIndex = 1;
            List<ImportBillData> jsonDataList = new ArrayList<>(boGroups.size());
            for (List<JSONObject> group : boGroups) {
                // Groups whose first entry has no spreadsheet index are dropped from the split
                // output, since the new bill needs a start row.
                Integer startIndex = group.get(0).getInteger(KEY_EXCELINDEX);
                if (startIndex == null) {
                    continue;
                }

                // 通过单据时间确定人员任职经历
                String boNumber = matchBoNumber(group.get(0).getDate(dateKey), attFileBos);
                Integer endIndex = group.get(group.size() - 1).getInteger(KEY_EXCELINDEX);
                // Each split bill starts from a copy of the header so header fields are kept; the
                // entry list and file reference are then replaced. When no file matched, the copy
                // keeps whatever file value the header already had.
                JSONObject clone = jsonData.clone();
                if (boNumber != null) {
                    JSONObject attFileJson = new JSONObject();
                    attFileJson.put("$imptattr", "number");
                    attFileJson.put("$basedataentity", "number");
                    attFileJson.put("number", boNumber);
                    clone.put(attFileKey, attFileJson);
                }
                clone.put(KEY_EXCELINDEX, startIndex);
                JSONArray newEntrys = new JSONArray();
                newEntrys.addAll(group);
                clone.put(entryEntityKey, newEntrys);
                JSONObject newData = new JSONObject();
                newData.put(mainEntityId, clone);
                // billIndex numbers the split bills from 1 in output order, and the end row falls
                // back to the start row when the last entry has no index.
                jsonDataList.add(new ImportBillData(mainEntityId, newData, billData.getSheetName(),
                        billIndex++, startIndex, endIndex != null ? endIndex : startIndex, null));
            }
            args.setSplitBillData(jsonDataList);
        } catch (Exception e) {
            LOG.warn("buildBillData error", e);
            args.setSplitBillData(null);
        }
    }

    /**
     * Groups entries by consecutive runs of the same matched file number, preserving entry order.
     * A new group starts whenever the number changes, so the sequence A, B, A yields three groups,
     * not two. Entries with no date or no covering file match null and form their own runs;
     * entries that are not JSONObjects are skipped.
     */
    private static List<List<JSONObject>> groupEntriesByBo(JSONArray entryArray,
                                                           List<AttFileBo> attFileBos, String dateKey) {
        List<List<JSONObject>> boGroups = new ArrayList<>();
        String lastBoNumber = null;
        for (Object entry : entryArray) {
            if (!(entry instanceof JSONObject)) {
                continue;
            }
            JSONObject entryJson = (JSONObject) entry;
            String currentBoNumber = matchBoNumber(entryJson.getDate(dateKey), attFileBos);
            if (boGroups.isEmpty() || !Objects.equals(currentBoNumber, lastBoNumber)) {
                List<JSONObject> newGroup = new ArrayList<>();
                newGroup.add(entryJson);
                boGroups.add(newGroup);
                lastBoNumber = currentBoNumber;
            } else {
                boGroups.get(boGroups.size() - 1).add(entryJson);
            }
        }
        return boGroups;
    }

    /**
     * Returns the number of the first file in list order whose start–end day range contains the
     * date, so with overlapping files the earlier one wins; null for a null date or no covering
     * file.
     */
    private static String matchBoNumber(Date date, List<AttFileBo> attFileBos) {
        if (date == null) {
            return null;
        }
        return attFileBos.stream()
                .filter(bo -> WTCDateUtils.betweenDay(date, bo.getStartDate(), bo.getEndDate()))
                .findFirst()
                .map(AttFileBo::getAttFileNumber)
                .orElse(null);
    }

    /**
     * Builds, or reads from the distributed cache, a map from employee number to that person's
     * file list, limited to people with more than one file. On a cache hit the Base64 string is
     * deserialized; on a miss all files with usable status "0" are queried, grouped by employee
     * number and written back for MAX_CACHE_SECOND.
     */
    private static Map<String, List<AttFileBo>> getAttFileNumByPersonNum() {
        DistributeSessionlessCache redis = WTCCacheUtils.getCache();
        String cacheKey = WTCCacheUtils.getKey("wtbs", CACHE_KEY_ATTFILE_NUM_BY_PERSON_NUM);
        String cacheValue = (String) redis.get(cacheKey);
        if (StringUtils.isNotEmpty(cacheValue)) {
            return (Map<String, List<AttFileBo>>)WTCSerializationUtils.deSerializeFromBase64(cacheValue);
        }
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setUsableStatus(WTCCollections.modifiableSet("0"));
        attFileQueryParam.setProperties("id,number,employee.empnumber,startdate,enddate");
        List<DynamicObject> attList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        if (WTCCollections.isEmpty(attList)) {
            // The empty map is returned without caching, so the next call queries again.
            return Collections.emptyMap();
        }
        // Files missing an employee number or file number are dropped before grouping, and the
        // LinkedHashMap keeps the stream's iteration order of the grouped entries.
        Map<String, List<AttFileBo>> attfileNumMap = attList.stream()
                .filter(obj -> obj.get("employee.empnumber") != null
                        && obj.get("number") != null)
                .collect(Collectors.groupingBy(obj -> obj.getString("employee.empnumber"),
                        Collectors.mapping((DynamicObject dy) -> {
                            AttFileBo attFileBo = new AttFileBo();
                            attFileBo.setAttFileNumber(dy.getString("number"));
                            attFileBo.setStartDate(dy.getDate("startdate"));
                            attFileBo.setEndDate(dy.getDate("enddate"));
                            return attFileBo;
                        }, Collectors.toList())))
                .entrySet().stream().filter(entry -> entry.getValue().size() > 1) // 过滤掉只有一条数据的人员
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (v1, v2) -> v1, LinkedHashMap::new));
        redis.put(cacheKey, WTCSerializationUtils.serializeToBase64(attfileNumMap), MAX_CACHE_SECOND);
        return attfileNumMap;
    }


    /**
     * 工号判断
     * @param sourceDataList 远程数据源
     * @param eventObj 事件参数
     */
    private void checkPersonNum(List<?> sourceDataList, Object eventObj, Set<String> personNumSet) {
        // Writes a per-row import log for every row whose employee number is a String not found in
        // the employee table. Logging only happens when eventObj is an ImportLog and the row is
        // ImportBillData; when none of the numbers exist at all, every such row is logged.
        if (HRCollUtil.isEmpty(personNumSet)) {
            return;
        }
        QFilter qFilter = new QFilter("empnumber", "in", personNumSet);
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("hrpi_employee");
        DynamicObject[] employee = helper.queryOriginalArray("id,empnumber", qFilter.toArray());
        if (employee == null) {
            return;
        }
        Set<String> empnumSet = Arrays.stream(employee).map(a -> a.getString("empnumber")).collect(Collectors.toSet());
        for (Object rowData: sourceDataList) {
            Object personNumObj = getRowObj(rowData, this.matchAttFilePersonNumKey);
            if (personNumObj instanceof String) {
                String personNum = personNumObj.toString();
                if (!empnumSet.contains(personNum) && eventObj instanceof ImportLog) {
                    ImportLog importLog = (ImportLog) eventObj;
                    if (rowData instanceof ImportBillData) {
                        ImportBillData importBillData = (ImportBillData) rowData;
                        importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), BillUnifyKDStringHelper.personNumError());
                    }
                }
            }
        }
    }

    /**
     * 校验或者根据条件分配人员任职经历匹配日志
     * @param sourceDataList 远程数据源
     * @param eventObj       事件参数
     */
    public void setSourceDataAttFileNum(List<?> sourceDataList, Object eventObj) {
        if (CollectionUtils.isEmpty(sourceDataList)) {
            return;
        }
        // The range spans the earliest and latest date of every row, so one query can load all
        // files any row might need.
        Tuple<Date, Date> dateRangeTuple = getMaxDateRange(sourceDataList);
        setSourceDataAttFileNumWithoutDateField(sourceDataList, eventObj, dateRangeTuple);
    }

    /**
     * 校验或者根据条件分配人员任职经历匹配日志 针对导入的时候没有日期字段，但要查出所给工号固定维期的人员任职经历
     * @param sourceDataList 远程数据源
     * @param eventObj       事件参数
     * @param dateRangeTuple 时间范围
     */
    public void setSourceDataAttFileNumWithoutDateField(List<?> sourceDataList, Object eventObj, Tuple<Date, Date> dateRangeTuple) {
        // Returns without changes on an empty list or when either end of the range is null. The
        // steps run in order: collect numbers, log unknown numbers, load the files that overlap
        // the range, then assign per row.
        if (CollectionUtils.isEmpty(sourceDataList) || dateRangeTuple == null || ObjectUtils.anyNull(dateRangeTuple, dateRangeTuple.getValue(),dateRangeTuple.getKey())) {
            return;
        }
        Set<String> personNumSet = this.collectPersonNum(sourceDataList);
        this.printDebugLog("MatchAttFileService.setSourceDataAttFileNum.personNumSet:{}", personNumSet);
        printDebugLog("MatchAttFileService.setSourceDataAttFileNum.dateRangeTuple:startDate:{},endDate:{}",
                dateRangeTuple.getKey(), dateRangeTuple.getValue());
        checkPersonNum(sourceDataList, eventObj, personNumSet);
        Map<String, List<AttFileBo>> fileBoMapByPersonNumAndDateRange = AttFileQueryHelper.getAttFileBoMapByPersonNumAndDateRange(
                personNumSet,dateRangeTuple.getKey(), dateRangeTuple.getValue());
        // No files for any of these people in the range means there is nothing to assign.
        if (WTCCollections.isEmpty(fileBoMapByPersonNumAndDateRange)) {
            return;
        }
        this.printDebugLog("MatchAttFileService.setSourceDataAttFileNum.fileBoMapByPersonNumAndDateRange:{}",fileBoMapByPersonNumAndDateRange);
        this.setAttFileNumber(sourceDataList, fileBoMapByPersonNumAndDateRange, eventObj, dateRangeTuple);
    }


    /**
     * 多任职经历匹配，根据条件选中哪个任职经历
     * @param targetDate            业务日期
     * @param personAttFileModel    人员任职经历列表
     * @param rowData               导入数据或前台单据
     * @param eventObj              事件参数
     * @return                      匹配到的任职经历
     */

    public abstract AttFileBo matchAttFile(List<Date> targetDate,List<AttFileBo> personAttFileModel, Object rowData, Object eventObj);


    //true 校验开始日期，false，校验结束日期
    public static boolean useStartDateCheckBill() {
        // Returns the bill check setting: true to match on the start date, false on the end date.
        return BillEntityCheckService.getCheckStartOrEnd();
    }

    /**
     * 提取各行的工号
     */
    private Set<String> collectPersonNum(List<?> sourceDataList) {
        // Rows whose number field is absent or not a String map to null and are dropped, so the
        // set holds each distinct String number once.
        Function<Object, String> mapper = (obj) -> {
            Object personNumObj = this.getRowObj(obj, this.matchAttFilePersonNumKey);
            return personNumObj instanceof String ? (String)personNumObj : null;
        };
        return sourceDataList.stream().map(mapper).filter(Objects::nonNull).collect(Collectors.toSet());
    }

    /**
     * 提取所有行业务日期的最小和最大日期
     */
    private Tuple<Date, Date> getMaxDateRange(List<?> sourceDataList){
        // Both ends start null and are widened by every row's own minimum and maximum. Example:
        // rows with dates {3, 7} and {1} give the range (1, 7). Rows with no dates pass null to
        // the helper for that row.
        Date minDate = null;
        Date maxDate = null;

        for (Object rowData : sourceDataList) {
            List<Date> entryDateList = this.getEntryDate(rowData);
            minDate = WTCDateUtils.getMinDate(minDate, entryDateList.stream().min(Comparator.comparing(Date::getTime)).orElse(null));
            maxDate = WTCDateUtils.getMaxDate(maxDate, entryDateList.stream().max(Comparator.comparing(Date::getTime)).orElse(null));
        }
        return new Tuple<>(minDate,maxDate);
    }

    /**
     * Fills the target field of each row that has an employee number, at least one date, no number
     * already set, and at least one loaded file. DynamicObject rows receive the file's
     * DynamicObject, other rows receive the number, which setRowObj wraps in an import reference.
     */
    private void setAttFileNumber(List<?> sourceDataList, Map<String, List<AttFileBo>> fileBoMapByPersonNumAndDateRange, Object eventObj, Tuple<Date, Date> dateRangeTuple) {
        if (WTCCollections.isEmpty(fileBoMapByPersonNumAndDateRange)) {
            return;
        }
        for (Object rowData: sourceDataList) {
            List<Date> rowDateList = new ArrayList<>();
            // With a date key, each row uses its own dates, possibly many from an entry list;
            // without one, it uses the two ends of the overall range.
            if (null != this.matchAttFileDateKey){
                // 取出所有日期
                rowDateList = this.getEntryDate(rowData);
            } else {
                rowDateList.add(dateRangeTuple.getKey());
                rowDateList.add(dateRangeTuple.getValue());
            }
            // Sorted ascending so matchAttFile can rely on the first and last elements being the
            // earliest and latest dates.
            rowDateList.sort(Comparator.comparing(Date::getTime));
            Object personNumObj = this.getRowObj(rowData, this.matchAttFilePersonNumKey);
            if (WTCCollections.isEmpty(rowDateList) || !(personNumObj instanceof String)) {
                continue;
            }
            printDebugLog("MatchAttFileService.setAttFileNumber.personNumObj:{}", personNumObj);
            String personNum = personNumObj.toString();
            List<AttFileBo> personAttFileModel = fileBoMapByPersonNumAndDateRange.get(personNum);
            Object rowAttFileObj = this.getRowObj(rowData, this.attFileTargetKey);
            // A target already holding a non-null "number" was set by the user or an earlier pass
            // and is kept as is.
            if (null != rowAttFileObj && rowAttFileObj instanceof JSONObject){
                JSONObject attFileDyRow = (JSONObject) rowAttFileObj;
                if (attFileDyRow.containsKey("number") && null != attFileDyRow.get("number")) {
                    continue;
                }
            }
            if (WTCCollections.isEmpty(personAttFileModel)) {
                continue;
            }
            //任职经历匹配
            AttFileBo attFileNumObj = this.matchAttFile(rowDateList, personAttFileModel, rowData, eventObj);
            if (attFileNumObj == null) {
                continue;
            }
            this.printDebugLog("MatchAttFileService.matchAttFile：personNumber:{},attFileNumber:{}", personNum, attFileNumObj.getAttFileNumber());
            this.setRowObj(rowData, this.attFileTargetKey,
                    rowData instanceof DynamicObject ? attFileNumObj.getAttFileDy() : attFileNumObj.getAttFileNumber());
        }
    }
    /**
     * 从导入数据或前台单据提取业务日期时间
     * @param rowData   导入数据或前台单据
     * @return          业务日期时间（yyyy-MM-dd）
     */
    public List<Date> getEntryDate(Object rowData) {
        // Converts whatever the date key resolves to into a list of dates. A List comes from a
        // dotted path into entries and yields one date per element that converts; a String tries
        // "yyyy-MM-dd" and falls back to "yyyy.MM.dd" when the first parse yields null; a Date is
        // wrapped; anything else yields an empty list.
        Object dateObj = this.getRowObj(rowData, this.matchAttFileDateKey);
        if (dateObj == null) {
            return Collections.emptyList();
        }
        if (dateObj instanceof List) {
            List<?> dateList = (List) dateObj;
            if(dateList.isEmpty()){
                return Collections.emptyList();
            }
            // List elements that are Strings are parsed with "yyyy-MM-dd"; other values go through
            // fastjson's castToDate. A conversion that throws is logged and the element is dropped
            // instead of failing the whole row.
            Function<Object, Date> mapper = (dy) -> {
                try {
                    if (dy instanceof String) {
                        String dateStr = (String) dy;
                        if (StringUtils.isEmpty(dateStr)) {
                            return null;
                        }
                        return WTCDateUtils.str2Date(dateStr, "yyyy-MM-dd");
                    } else {
                        return TypeUtils.castToDate(dy, "yyyy-MM-dd");
                    }
                } catch (Exception exp) {
                    LOG.warn("MatchAttFileService.getEntryDate.Exception:", exp);
                    return null;
                }
            };
            List<Date> result = new ArrayList<>();
            for (Object dateItem : dateList) {
                if (dateItem != null) {
                    Date convertedDate = mapper.apply(dateItem);
                    if (convertedDate != null) {
                        result.add(convertedDate);
                    }
                }
            }
            return result;
        }
        if (dateObj instanceof String) {
            String dateStr = (String) dateObj;
            if (StringUtils.isEmpty(dateStr)) {
                return Collections.emptyList();
            }
            Date date = WTCDateUtils.str2Date(dateStr, "yyyy-MM-dd");
            if (date == null) {
                date = WTCDateUtils.str2Date(dateStr, "yyyy.MM.dd");
            }
            return date != null ? Collections.singletonList(date) : Collections.emptyList();
        }
        if (dateObj instanceof Date) {
            return Collections.singletonList((Date) dateObj);
        }
        return Collections.emptyList();
    }

    /**
     * Reads a field from a supported row type; any other row type, including null, yields null.
     */
    protected Object getRowObj(Object rowData, String fieldKey) {
        if (!(rowData instanceof ImportBillData) && !(rowData instanceof Map) && !(rowData instanceof DynamicObject)) {
            return null;
        }
        
        return getRowObjWithDepth(rowData, fieldKey, 0);
    }
    
    /**
     * Resolves a possibly dotted key one segment at a time. The part before the first dot is read
     * from the row; if it is a List, the rest of the key is resolved on each element and a list of
     * results is returned, otherwise resolution continues on the single value. Example:
     * "entry.date" on a bill with two entries returns [date of entry 1, date of entry 2].
     */
    private Object getRowObjWithDepth(Object rowData, String fieldKey, int depth) {
        // Caps recursion at ten levels, returning null beyond that.
        if (depth > 10) {
            return null;
        }
        
        if (!(rowData instanceof ImportBillData) && !(rowData instanceof Map) && !(rowData instanceof DynamicObject)) {
            return null;
        }
        
        if (fieldKey == null || !fieldKey.contains(".")) {
            if (rowData instanceof ImportBillData) {
                return this.getHRImpRowData(rowData, fieldKey);
            } else if (rowData instanceof DynamicObject) {
                return ((DynamicObject) rowData).get(fieldKey);
            } else {
                return ((Map) rowData).get(fieldKey);
            }
        }
        
        int dotIndex = fieldKey.indexOf(".");
        // A key with a leading or trailing dot has nothing to split on, so it is read as one
        // literal key.
        if (dotIndex <= 0 || dotIndex >= fieldKey.length() - 1) {
            if (rowData instanceof ImportBillData) {
                return this.getHRImpRowData(rowData, fieldKey);
            } else if (rowData instanceof DynamicObject) {
                return ((DynamicObject) rowData).get(fieldKey);
            } else {
                return ((Map) rowData).get(fieldKey);
            }
        }
        
        String entryKey = fieldKey.substring(0, dotIndex);
        String nextFieldKey = fieldKey.substring(dotIndex + 1);
        
        Object entryObj;
        if (rowData instanceof ImportBillData) {
            entryObj = this.getHRImpRowData(rowData, entryKey);
        } else if (rowData instanceof DynamicObject) {
            entryObj = ((DynamicObject) rowData).get(entryKey);
        } else {
            entryObj = ((Map) rowData).get(entryKey);
        }
        
        // Each list element is resolved separately, so elements of unsupported types contribute
        // null to the result, and a further dotted level yields nested lists.
        if (entryObj instanceof List) {
            List<?> entryListObj = (List<?>) entryObj;
            List<Object> entryList = new ArrayList<>(entryListObj.size());
            for (Object entry : entryListObj) {
                entryList.add(getRowObjWithDepth(entry, nextFieldKey, depth + 1));
            }
            return entryList;
        } else {
            return getRowObjWithDepth(entryObj, nextFieldKey, depth + 1);
        }
    }

    /**
     * Fields of an imported bill live under its main entity id in the data JSON. When that object
     * is missing, an empty list is returned instead of null, which getEntryDate treats as no
     * dates.
     */
    private Object getHRImpRowData(Object rowData, String fieldKey) {
        JSONObject dataObj = ((ImportBillData) rowData).getData();
        JSONObject data = dataObj.getJSONObject(((ImportBillData) rowData).getMainEntityId());
        return data != null ? data.get(fieldKey) : Collections.emptyList();
    }

    /**
     * Writes a file value into a row in the shape each row type expects. Imported bills get an
     * import reference keyed by "number" placed on the main entity object using fieldKey as a
     * plain key; Maps get a reference marked with "importprop"; DynamicObjects are set directly.
     * Unsupported row types are ignored, and an imported bill without its main entity object is
     * left unchanged.
     */
    protected void setRowObj(Object rowData, String fieldKey, Object value) {
        if (!(rowData instanceof ImportBillData) && !(rowData instanceof Map) && !(rowData instanceof DynamicObject)) {
            return;
        } else {
            if (rowData instanceof ImportBillData) {
                JSONObject dataObj = ((ImportBillData) rowData).getData();
                JSONObject data = dataObj.getJSONObject(((ImportBillData) rowData).getMainEntityId());
                if (data != null) {
                    JSONObject attFileJSONObj = new JSONObject();
                    attFileJSONObj.put("$imptattr", "number");
                    attFileJSONObj.put("$basedataentity", "number");
                    attFileJSONObj.put("number", value);
                    data.put(fieldKey, attFileJSONObj);
                }
            } else if (rowData instanceof DynamicObject) {
                ((DynamicObject) rowData).set(fieldKey, value);
            } else {
                JSONObject attFileJSONObj = new JSONObject();
                attFileJSONObj.put("importprop", "number");
                attFileJSONObj.put("number", value);
                ((Map) rowData).put(fieldKey, attFileJSONObj);
            }

        }
    }

    /**
     * The level check avoids formatting the argument arrays and large maps passed here when debug
     * logging is off.
     */
    private void printDebugLog(String msg, Object... objects) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(msg, objects);
        }
    }

    public String getMatchAttFileDateKey() {
        return this.matchAttFileDateKey;
    }

    public String getMatchAttFilePersonNumKey() {
        return this.matchAttFilePersonNumKey;
    }

    public String getAttFileTargetKey() {
        return this.attFileTargetKey;
    }

    /**
     * 排班安排导入导出场景，处理人员任职经历匹配日志，只针对唯一匹配的
     * @param sourceDataList 远程数据源
     * @param eventObj 事件参数
     */
    public void setSourceDataAttFileNumForScheduleImport(List<?> sourceDataList, Object eventObj) {
        // Schedule-import variant: same collection, logging and range query as
        // setSourceDataAttFileNumWithoutDateField, but a row is only filled when exactly one file
        // covers its single date.
        if (CollectionUtils.isEmpty(sourceDataList)){
            return;
        }
        Tuple<Date, Date> dateRangeTuple = this.getMaxDateRange(sourceDataList);
        if (CollectionUtils.isEmpty(sourceDataList) || ObjectUtils.anyNull(dateRangeTuple,dateRangeTuple.getValue(),dateRangeTuple.getKey())){
            return;
        }
        Set<String> personNumSet = this.collectPersonNum(sourceDataList);
        this.printDebugLog("MatchAttFileService.setSourceDataAttFileNumForScheduleImport.personNumSet:{}", personNumSet);
        printDebugLog("MatchAttFileService.setSourceDataAttFileNumForScheduleImport.dateRangeTuple:startDate:{},endDate:{}", dateRangeTuple.getKey(), dateRangeTuple.getValue());
        checkPersonNum(sourceDataList, eventObj, personNumSet);
        Map<String, List<AttFileBo>> fileBoMapByPersonNumAndDateRange = AttFileQueryHelper.getAttFileBoMapByPersonNumAndDateRange(personNumSet, dateRangeTuple.getKey(), dateRangeTuple.getValue());
        if (WTCCollections.isEmpty(fileBoMapByPersonNumAndDateRange)){
            return;
        }
        this.printDebugLog("MatchAttFileService.setSourceDataAttFileNumForScheduleImport.fileBoMapByPersonNumAndDateRange:{}",
                fileBoMapByPersonNumAndDateRange);
        this.setAttFileNumberForScheduleImport(sourceDataList, fileBoMapByPersonNumAndDateRange);
    }

    /**
     * For each row with a single resolvable date and a String employee number, keeps only the
     * person's files whose range contains that date. Zero candidates and several candidates both
     * leave the row untouched, so no subclass choice is made here, and a number already in the
     * target field is kept.
     */
    private void setAttFileNumberForScheduleImport(List<?> sourceDataList, Map<String, List<AttFileBo>> fileBoMapByPersonNumAndDateRange) {
        if (WTCCollections.isEmpty(fileBoMapByPersonNumAndDateRange)) return;
        for(Object rowData : sourceDataList) {
            // Without a date key every row gets a null date and is skipped.
            Date rowDate = matchAttFileDateKey != null ? getDateForScheduleImport(rowData) : null;
            Object personNumObj = this.getRowObj(rowData, this.matchAttFilePersonNumKey);
            if(rowDate == null || !(personNumObj instanceof String)) continue;
            String personNum = personNumObj.toString();
            List<AttFileBo> personAttFileModel = fileBoMapByPersonNumAndDateRange.get(personNum);
            Object rowAttFileObj = this.getRowObj(rowData, this.attFileTargetKey);
            if (rowAttFileObj instanceof JSONObject) {
                JSONObject attFileDyRow = (JSONObject) rowAttFileObj;
                if (attFileDyRow.containsKey("number") && null != attFileDyRow.get("number")) {
                    continue;
                }
            }
            if (WTCCollections.isEmpty(personAttFileModel)) {
                continue;
            }
            List<AttFileBo> attFileBoList = personAttFileModel.stream().filter(attFileBo1 -> WTCDateUtils.betweenDate(rowDate, attFileBo1.getStartDate(), attFileBo1.getEndDate())).collect(Collectors.toList());
            if (attFileBoList.size() != 1) {
                continue;
            }
            AttFileBo attFileBo = attFileBoList.get(0);
            this.printDebugLog("MatchAttFileService.setAttFileNumberForScheduleImport：personNumber:{},attFileNumber:{}", personNum, attFileBo.getAttFileNumber());
            this.setRowObj(rowData, this.attFileTargetKey, rowData instanceof DynamicObject ? attFileBo.getAttFileDy() : attFileBo.getAttFileNumber());
        }
    }

    /**
     * Accepts only a single Date or String value; a String tries "yyyy-MM-dd", then "yyyy.MM.dd".
     * A List from a dotted entry path, or any other value, yields null.
     */
    private Date getDateForScheduleImport(Object rowData) {
        Object dateObj = getRowObj(rowData, matchAttFileDateKey);
        if (dateObj instanceof Date) return (Date) dateObj;
        if (dateObj instanceof String) {
            String dateStr = (String)dateObj;
            if(StringUtils.isEmpty(dateStr)) return null;
            Date date = WTCDateUtils.str2Date(dateStr, "yyyy-MM-dd");
            return date != null ? date : WTCDateUtils.str2Date(dateStr, "yyyy.MM.dd");
        }
        return null;
    }
}
