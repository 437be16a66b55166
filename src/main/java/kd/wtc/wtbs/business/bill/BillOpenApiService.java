/*
 * Supports bill handling for open entry points: it fills bills with attendance file data, checks
 * incoming changes against stored bills that have the same bill number, and pre-fills a bill form
 * from the custom parameters passed when the form opens. getExistBillInfo is called once for a
 * batch, and the map it returns is passed to changeBillCheck for each bill.
 * fillBillEntryFromCustomParams first calls isOpenFromAISubmit and then setPageStatus. Only when
 * both let it continue does it replace the entry with one new row, filled by a filler chosen by
 * bill type. All fillers read the shared params map through getStringParam. The class holds no
 * instance state.
 */
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 开放服务-单据业务服务
 *
 */
public class BillOpenApiService {

    private static final Log LOG = LogFactory.getLog(BillOpenApiService.class);


    /**
     * Each call returns a new object; with only a static logger as a field, any instance behaves
     * the same.
     */
    public static BillOpenApiService getInstance(){
        return new BillOpenApiService();
    }

    /**
     * <p>
     * 根据单据设置考勤档案字段完整信息
     *
     * @param billDyns 单据
     */
    public void setBillAttFileInfo(List<DynamicObject> billDyns){
        if (WTCCollections.isEmpty(billDyns)){
            return;
        }
        // Collects the boid of each bill's attfilebasef7 reference. Bills without a reference map
        // to 0 and are dropped with any other non-positive value, and the set removes duplicates,
        // so one query covers the whole batch.
        Set<Long> attFileBoIds = billDyns.stream()
                .map(item -> {
                            DynamicObject attFileBaseF7Dy = item.getDynamicObject("attfilebasef7");
                            if (attFileBaseF7Dy!=null){
                                return attFileBaseF7Dy.getLong("boid");
                            }
                            return 0L;})
                .filter(item->item>0).collect(Collectors.toSet());
        // The query skips the authority check, takes current records only, limits results to the
        // collected boids, applies no attendance status filter, loads just four properties and
        // keeps only the two listed usable status codes.
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setSetBoIds(attFileBoIds);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setProperties("id,textname,number,boid");
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        IAttFileQueryService attFileQueryService = AttFileQueryServiceImpl.getInstance();
        List<DynamicObject> attFiles = attFileQueryService.queryAttFilesByCustomAuth(attFileQueryParam);
        // Queried files are keyed by their boid; if two results share a boid, the first one is kept.
        Map<Long, DynamicObject> attFileMap = attFiles.stream().collect(Collectors.toMap(item -> item.getLong("boid"),
                                                                                         Function.identity(), (o1, o2) -> o1));
        // Type metadata used to build fresh attendance file objects for each bill below.
        DynamicObjectType attFileType = EntityMetadataCache.getDataEntityType("wtp_attfilebase");
        for (DynamicObject billDyn: billDyns){
            DynamicObject attFileBaseF7Dy = billDyn.getDynamicObject("attfilebasef7");
            if (attFileBaseF7Dy!=null){
                DynamicObject employeeDy = attFileBaseF7Dy.getDynamicObject("employee");
                // The bill's employee is taken from the referenced attendance file before the
                // attfile field is replaced.
                billDyn.set("employee", employeeDy);
                long boId = attFileBaseF7Dy.getLong("boid");
                DynamicObject attFileDy = attFileMap.get(boId);
                if (attFileDy == null) {
                    continue;
                }
                // A new object carrying only id, textname, number and boid is set on the bill,
                // rather than the queried object itself.
                DynamicObject attFileDyNew = (DynamicObject) attFileType.createInstance();
                attFileDyNew.set("id", attFileDy.getLong("id"));
                attFileDyNew.set("textname", attFileDy.getString("textname"));
                attFileDyNew.set("number", attFileDy.getString("number"));
                attFileDyNew.set("boid", attFileDy.getLong("boid"));
                billDyn.set("attfile", attFileDyNew);
            }
        }
    }

    /**
     * 单据变更检查
     *
     * @param dataEntity 单据
     * @param entryName  分录属性名称
     * @param existBillMap 已存在单据
     * @return List<String>
     */
    public List<String> changeBillCheck(ExtendedDataEntity dataEntity, String entryName, String isCancel, Map<String, DynamicObject> existBillMap) {
        // Returns null when the bill passes, otherwise a one-element list holding the message of
        // the first failed check; later checks are not run.
        DynamicObject billDyn = dataEntity.getDataEntity();
        DynamicObjectCollection billEntry = billDyn.getDynamicObjectCollection(entryName);
        String billNumber = billDyn.getString("billno");
        DynamicObject attfileF7 = billDyn.getDynamicObject("attfilebasef7");
        // Bills without an attendance file reference are not checked at all.
        if (attfileF7 == null) {
            return null;
        }
        String attfileNumber = attfileF7.getString("number");
        // Ids of the incoming entry rows, compared against the stored rows further down.
        List<Long> entryIds = billEntry.stream().map(item -> item.getLong("id")).collect(Collectors.toList());

        // existBillMap is keyed by billno, as built by getExistBillInfo; a bill number not stored
        // yet counts as a new bill and passes.
        DynamicObject existBill = existBillMap.get(billNumber);
        if (existBill == null) {
            return null;
        }
        DynamicObject attfile = existBill.getDynamicObject("attfile");
        // A stored bill with the same number that has no file, or a file with a different number,
        // is reported as a duplicate bill number.
        if (attfile == null || !attfileNumber.equals(attfile.getString("number"))) {
            String msg = ResManager.loadKDString("单据编码已存在，请调整。",
                    "BillOpenApiService_2",
                    "wtc-wtbs-business", new Object[0]);
            return Collections.singletonList(msg);
        }
        // The change checks apply only when the stored bill's type has an ischange property and it
        // is true; getExistBillInfo loads ischange only when isCancel is given.
        if (existBill.getDataEntityType().getProperties().containsKey("ischange")
                && existBill.getBoolean("ischange")) {
            // isCancel names a boolean property; when it is true on the stored bill, the change is
            // refused.
            if (isCancel != null && existBill.getBoolean(isCancel)) {
                String msg = ResManager.loadKDString("整单失效单据不允许变更。",
                        "BillOpenApiService_3",
                        "wtc-wtbs-business", new Object[0]);
                return Collections.singletonList(msg);
            }
            DynamicObjectCollection existEntry = existBill.getDynamicObjectCollection(entryName);
            Set<Long> existEntryIds = existEntry.stream().map(item -> item.getLong("id")).collect(Collectors.toSet());
            // Every incoming entry id must already exist on the stored bill; e.g. stored {11, 12}
            // and incoming {11, 13} fail because 13 is not stored.
            if (!existEntryIds.containsAll(entryIds)) {
                String msg = ResManager.loadKDString("变更单不允许新增分录。",
                        "BillOpenApiService_1",
                        "wtc-wtbs-business", new Object[0]);
                return Collections.singletonList(msg);
            }
        }
        return null;
    }

    /**
     * Loads all stored bills whose billno matches an incoming bill in one query, keyed by billno
     * with the first kept on duplicates. The entity name and swshifttype flag come from the last
     * entity in the loop, so the array should hold bills of one entity type.
     */
    public Map<String, DynamicObject> getExistBillInfo(ExtendedDataEntity[] dataEntities, String entryName, String isCancel) {
        String billEntityName = null;
        boolean isSwshift = false;
        List<String> billNumbers = new ArrayList<>(10);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject billDyn = dataEntity.getDataEntity();
            billNumbers.add(billDyn.getString("billno"));
            billEntityName = billDyn.getDataEntityType().getName();
            isSwshift = billDyn.getDataEntityType().getProperties().containsKey("swshifttype");
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(billEntityName);
        QFilter qFilter = new QFilter("billno", "in", billNumbers);
        // The loaded properties match what changeBillCheck reads; ischange and the cancel field
        // are added only when isCancel is non-null.
        String properties = "billno,attfile," + entryName;
        if (isCancel != null) {
            properties += ",ischange," + isCancel;
        }
        if (isSwshift) {
            properties += ",swshifttype";
        }
        DynamicObject[] existBills = helper.load(properties, new QFilter[]{qFilter});
        return Arrays.stream(existBills)
                .collect(Collectors.toMap(bill -> bill.getString("billno"), Function.identity(), (existing, replacement) -> existing));
    }

    /**
     * Returns true for any non-null AIBillStatus value, false included; setPageStatus is what
     * reads the value itself.
     */
    public boolean isOpenFromAISubmit(IFormView view) {
        // 获取Form 上下文带过来的参数
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        if (params == null || params.isEmpty()) {
            return false;
        }
        // 如果当前参数包含 AIBillStatus 说明是AI 提报
        if (params.get("AIBillStatus") == null) {
            return false;
        }
        return true;
    }
    /**
     * Expects a BillShowParameter whose AIBillStatus is a Boolean, so callers run
     * isOpenFromAISubmit first. When the value is true, both the bill status and the form status
     * switch to view and the show parameter is cached again. It returns true so the caller skips
     * filling.
     */
    public boolean setPageStatus(IFormView view) {
        BillShowParameter formShowParameter = (BillShowParameter) view.getFormShowParameter();
        Map<String, Object> params = formShowParameter.getCustomParams();

        if ((Boolean) params.get("AIBillStatus")) {
            formShowParameter.setBillStatus(BillOperationStatus.VIEW);
            // 设置单据状态（必须同步设置）
            view.getFormShowParameter().setStatus(OperationStatus.VIEW);
            // 更新缓存
            view.cacheFormShowParameter();
            return true;
        }
        return false;
    }
    public void fillBillEntryFromCustomParams(IFormView view, BillTypeEnum billType) {
        // 获取Form 上下文带过来的参数
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        // Filling goes on only when AIBillStatus is present and false; a true value opens the bill
        // read-only and leaves the model as it is.
        if (!isOpenFromAISubmit(view)) {
            return;
        }
        if (setPageStatus(view)) {
            return;
        }

        // 获取员工id
        Long employeeBoId = BillUnifyService.getEmployeeBoId(view);
        String appNumber = BillCommonService.getInstance().getAuthAppIdForFormPlugin(view);
        String formId = view.getEntityId();
        // 查询考勤档案IDs
        List<Long> idList = BillUnifyService.getAttFileBoIdByEmployeeBoId(employeeBoId, appNumber, formId, "attfilebasef7");
        // The change-person label is shown only when the employee has more than one attendance
        // file boid.
        boolean visible = idList.size() > 1;
        // 如果是一对多
        view.setVisible(visible, new String[]{"lab_changeperson"});
        // 分录处理
        String entryName = resolveEntryName(billType);
        DynamicObject billDy = view.getModel().getDataEntity();
        DynamicObjectCollection entry = billDy.getDynamicObjectCollection(entryName);
        // Existing rows are removed so the form ends up with exactly one row built from the
        // params.
        entry.clear();
        DynamicObject newEntry = entry.addNew();
        // 填充字段
        switch (billType) {
            case VACATIONBILL://休假单
                fillVacationFields(newEntry, params);
                break;
            case EVECTIONBILL: // 出差单
                fillBusinessTripFields(newEntry, params);
                break;
            case OVERTIMEBILL: // 加班单
                fillOvertimeFields(newEntry, params);
                break;
            case SUPPLEMENTBILL: // 补签单
                fillSupSignFields(newEntry, params);
                break;
            default:
                break;
        }
        // Marks the model as unchanged after the programmatic filling, then refreshes only the
        // entry control.
        view.getModel().setDataChanged(false);
        view.updateView(entryName);
    }

    private String resolveEntryName(BillTypeEnum billType) {
        // Overtime bills keep their rows in sdentry; every other bill type uses entryentity.
        return billType == BillTypeEnum.OVERTIMEBILL ? "sdentry" : "entryentity";
    }

    /**
     * Returns true if any counted field was set; the time text fields are not counted, and the
     * caller ignores the result.
     */
    private boolean fillVacationFields(DynamicObject entry, Map<String, Object> params) {
        boolean changed = false;

        //优先解析显示时间类型
        String startMethod = getStringParam(params, "entrystartmethod");
        boolean useLongDate = "3".equals(startMethod); // 如果是按自定义，则带时分秒

        changed |= setDateField(entry, params, "entrystartdate", useLongDate);
        changed |= setDateField(entry, params, "entryenddate", useLongDate);
        changed |= setStringField(entry, params, "entrystartmethod");
        changed |= setStringField(entry, params, "entryendmethod");
        changed |= setStringField(entry, params, "entryreason");
        //设置时间类型文本字段
        setTimeTextField(entry, params, "entrystartdate", "entrystarttimetext");
        setTimeTextField(entry, params, "entryenddate", "entryendtimetext");
        //设置休假类型
        changed |= loadAndSetObjectField(entry, params, "entryvacationtype", "wtbd_vacationtype");
        return changed;
    }

    private boolean fillBusinessTripFields(DynamicObject entry, Map<String, Object> params) {
        boolean changed = false;

        // 优先解析显示时间类型
        String startMethod = getStringParam(params, "startmethod");
        boolean useLongDate = "3".equals(startMethod);

        // Both dates use the parse format chosen from startmethod, so with method "3" each value
        // must include hours, minutes and seconds.
        changed |= setDateField(entry, params, "startdate", useLongDate);
        changed |= setDateField(entry, params, "enddate", useLongDate);
        changed |= setStringField(entry, params, "startmethod");
        changed |= setStringField(entry, params, "endmethod");
        changed |= setStringField(entry, params, "tripresontex");
        //设置时间类型文本字段
        setTimeTextField(entry, params, "startdate", "startdatestr");
        setTimeTextField(entry, params, "enddate", "enddatestr");
        //设置出差类型
        changed |= loadAndSetObjectField(entry, params, "busitriptype", "wtbd_traveltype");
        return changed;
    }

    private boolean fillOvertimeFields(DynamicObject entry, Map<String, Object> params) {
        boolean changed = false;
        // Overtime dates are always parsed with a time part, "yyyy-MM-dd HH:mm:ss".
        changed |= setDateField(entry, params, "otstartdate", true);
        changed |= setDateField(entry, params, "otenddate", true);
        //设置加班类型
        changed |= loadAndSetObjectField(entry, params, "sdottype", "wtbd_ottype");
        return changed;
    }

    private boolean fillSupSignFields(DynamicObject entry, Map<String, Object> params) {
        boolean changed = false;
        // The sign date is parsed as a date only, while suppleworktime is stored as a count of
        // seconds.
        changed |= setDateField(entry, params, "signdate", false);
        changed |= setTimeAsSecondsField(entry, params, "suppleworktime");
        // 设置补签原因
        changed |= loadAndSetObjectField(entry, params, "applyreason", "wtbd_reason");
        return changed;
    }


    /**
     * Returns false and leaves the field as it is when the param is missing or an empty string;
     * otherwise stores the value parsed by convertString2Date.
     */
    private boolean setDateField(DynamicObject entry, Map<String, Object> params, String fieldKey, boolean isLongDate) {
        String value = getStringParam(params, fieldKey);
        if (value == null) return false;
        Date date = convertString2Date(value, isLongDate);
        entry.set(fieldKey, date);
        return true;
    }

    private boolean setStringField(DynamicObject entry, Map<String, Object> params, String fieldKey) {
        String value = getStringParam(params, fieldKey);
        if (value == null) return false;
        entry.set(fieldKey, value);
        return true;
    }
    /**
     * 设置补签时间（秒），支持纯数字或 "HH:mm" / "HH:mm:ss" 格式
     */
    private boolean setTimeAsSecondsField(DynamicObject entry, Map<String, Object> params, String fieldKey) {
        // Reads the raw value rather than through getStringParam, so a numeric param keeps its
        // Number type.
        Object value = params.get(fieldKey);
        if (value == null || "".equals(value)) {
            return false;
        }

        int seconds;
        if (value instanceof Number) {
            // 数字类型 → 直接作为秒数
            seconds = ((Number) value).intValue();
        } else {
            // 字符串类型 → 尝试解析为 HH:mm 或 HH:mm:ss
            seconds = parseTimeToSeconds(value.toString().trim());
        }

        entry.set(fieldKey, seconds);
        return true;
    }

    // 工具方法：将 HH:mm 或 HH:mm:ss 转为总秒数
    private int parseTimeToSeconds(String timeStr) {
        // E.g. "08:30" gives 8*3600 + 30*60 = 30600, "08:30:15" gives 30615 and "45" gives 45.
        // Parts after the third are ignored, and any non-numeric part makes Integer.parseInt throw
        // NumberFormatException.
        if (!timeStr.contains(":")) {
            // 不含冒号 → 当作秒数处理
            return Integer.parseInt(timeStr);
        }

        String[] parts = timeStr.split(":");
        int hours = Integer.parseInt(parts[0]);
        int minutes = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        int secs = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;

        return hours * 3600 + minutes * 60 + secs;
    }

    /**
     * Copies the raw date string, unparsed, into the display text field.
     */
    private void setTimeTextField(DynamicObject entry, Map<String, Object> params, String dateParamKey, String textFieldKey) {
        String value = getStringParam(params, dateParamKey);
        if (value != null) {
            entry.set(textFieldKey, value);
        }
    }

    /**
     * The param holds a record id as a decimal string read by Long.valueOf. The method returns
     * true whenever the param is present, even if no record matches, in which case the field stays
     * unchanged.
     */
    private boolean loadAndSetObjectField(DynamicObject entry, Map<String, Object> params, String fieldKey, String entityName) {
        String idStr = getStringParam(params, fieldKey);
        if (idStr == null) return false;
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        DynamicObject loadedDy = helper.loadDynamicObject(new QFilter("id", "=", Long.valueOf(idStr)));
        if(loadedDy != null) {
            entry.set(fieldKey, loadedDy);
        }
        return true;
    }

    private String getStringParam(Map<String, Object> params, String key) {
        Object value = params.get(key);
        // Null and empty string both count as absent; other values go through String.valueOf, so
        // the Number 5 becomes "5".
        return (value == null || "".equals(value)) ? null : String.valueOf(value);
    }

    private Date convertString2Date(String dateStr, boolean isLongDate) {
        // Long dates use "yyyy-MM-dd HH:mm:ss", short ones "yyyy-MM-dd".
        return isLongDate ? WTCDateUtils.str2Date(dateStr, "yyyy-MM-dd HH:mm:ss") : WTCDateUtils.str2Date(dateStr, "yyyy-MM-dd");
    }
}
