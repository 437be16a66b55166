/*
 * Shared helpers for attendance bill forms, lists and operations. Attendance file (档案) lookups all
 * go through AttFileQueryServiceImpl: the F7 version lookups check permissions, while the
 * current-version lookups do not. The other helpers work out who applied for whom, copy ISV
 * extension fields between objects, and build list show parameters whose custom params are read
 * back later by the filter-init helpers in this class. They also turn data-rule checks into an
 * OperationResult and reload base data, parent bills and file versions into bill objects in place.
 * showWarningConfirm and confirmWarningCallBackAndDoOp form a two-step round trip that carries the
 * operation's option variables inside the confirm callback id.
 */
package kd.wtc.wtbs.business.bill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ISVInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.service.PermissionServiceImpl;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.wtc.wtbs.business.bill.BillUnifyResult;
import kd.sdk.wtc.wtbs.business.bill.BillValidateErrorInfo;
import kd.sdk.wtc.wtbs.common.enums.WTCBillType;
import kd.sdk.wtc.wtss.business.homepage.BeforeShowApplyPageEventArgs;
import kd.wtc.wtbs.business.auth.IWTCBizDataPermissionService;
import kd.wtc.wtbs.business.auth.IWTCDataPermissionService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.common.bill.BillApplyTypePlusEnum;
import kd.wtc.wtbs.common.bill.OpenBillListParam;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEntityEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.param.WTCParam;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.ImmutableMap;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * The only instance state is the three bill-type lookup maps, which are built in the field
 * initialisers of every new instance.
 */
public class BillCommonService {

    private static final Log LOG = LogFactory.getLog(BillCommonService.class);
    /**
     * Prefix of the confirm callback id. showWarningConfirm builds "WARN_CONFIRM_EVENT!!<option
     * variables as JSON>", and confirmWarningCallBackAndDoOp checks this prefix and splits on "!!"
     * to get the JSON back, so both sides must keep the same prefix and separator.
     */
    private static final String WARN_CONFIRM_EVENT = "WARN_CONFIRM_EVENT";
    /**
     * Maps a form number (self-service, admin and mobile variants alike) to its bill type; it is a
     * read-only copy and a form number not listed gives null.
     */
    public final Map<String, WTCBillType> BILL_TYPE_MAP = getBillTypeMap();
    /**
     * Integer code 1 to 5 mapped to a bill type; BILL_TYPE_MAP_WTC below is its exact inverse, so
     * any code added or changed here must be mirrored there.
     */
    public final Map<Integer, WTCBillType> BILL_TYPE_MAP_WTSS = getBillTypeMapWTSS();
    public final Map<WTCBillType, Integer> BILL_TYPE_MAP_WTC = getBillTypeMapWTC();

    /**
     * Returns a new object on every call, not a shared singleton, so each call rebuilds the three
     * maps.
     */
    @SdkDeprecated
    public static BillCommonService getInstance() {
        return new BillCommonService();
    }


    /**
     * Asks for permitted F7 versions of one file boid, with the base properties plus "employee".
     * The result map is keyed by boid and only this boid was requested, so the loop returns the
     * single entry if present; null means no version passed the permission and status filters.
     */
    public DynamicObject getAttFileBoTop1(long attFileBoId, UnifyBillApplyAttr attr) {
        Map<Long, DynamicObject> attFileBoTop1Map = getAttFileBoTop1(Sets.newHashSet(attFileBoId), attr,
                WTCStringUtils.joinOnComma(AttFileQueryParam.baseProperties, "employee"));
        if (CollectionUtils.isEmpty(attFileBoTop1Map)) {
            return null;
        }
        for (Map.Entry<Long, DynamicObject> result : attFileBoTop1Map.entrySet()) {
            if (result.getValue() != null) {
                return result.getValue();
            }
        }
        return null;
    }

    /**
     * Only a fastjson JSONArray under "extfields" is accepted; any other type or absence gives an
     * empty list. The cast returns the parameter's own array, so changing the list changes the
     * show parameter's value.
     */
    public List<String> getExtFields(IFormView view) {
        List<String> extFields = new ArrayList<>();
        if (view.getFormShowParameter().getCustomParam("extfields") != null && view.getFormShowParameter().getCustomParam("extfields") instanceof JSONArray) {
            extFields = (List<String>) view.getFormShowParameter().getCustomParam("extfields");
        }
        return extFields;
    }

    public boolean checkEntryCancelStatus(DynamicObject entry) {
        return entry.getBoolean("cancelstatus");
    }

    /**
     * Draws all needed ids in one batch: slot 0 for the header and slot index+1 for the entry at
     * index. Only ids that are still 0 are replaced, so saved rows keep their ids and unused
     * generated ids are dropped.
     */
    public void setModelId(DynamicObject dataEntity, boolean setEntryId,
                           String entryEntityNumber) {
        if (dataEntity == null) {
            return;
        }
        DynamicObjectCollection billEntryColl = dataEntity.getDynamicObjectCollection(entryEntityNumber);
        // Example: three entries with setEntryId true gives four ids; the header gets ids[0] if
        // unset and entry 2 gets ids[3] if unset.
        int needIdCount = setEntryId ? billEntryColl.size() + 1 : 1;
        long[] ids = ID.genLongIds(needIdCount);
        long id = dataEntity.getLong("id");
        if (id == 0) {
            dataEntity.set("id", ids[0]);
        }
        if (!setEntryId) {
            return;
        }
        for (int index = 0; index < billEntryColl.size(); index++) {
            DynamicObject vaEntryDy = billEntryColl.get(index);
            long entryId = vaEntryDy.getLong("id");
            if (entryId == 0) {
                vaEntryDy.set("id", ids[index + 1]);
            }
        }
    }

    /**
     * Looks up permitted F7 versions by employee instead of by file; note that the returned map is
     * still keyed by file boid, not by employee id, because the core query collects rows by
     * "boid".
     */
    public Map<Long, DynamicObject> getAttFileTop1ByPersonIds(Set<Long> employeeIds,
                                                              UnifyBillApplyAttr attr, String baseProperties) {
        if (CollectionUtils.isEmpty(employeeIds) || attr == null) {
            return Collections.emptyMap();
        }
        return getAttFileBoTop1(Collections.emptySet(), employeeIds, attr, baseProperties);
    }


    /**
     * Permission-checked F7 lookup for a set of file boids; an empty set or missing attr returns
     * an empty immutable map without querying.
     */
    public Map<Long, DynamicObject> getAttFileBoTop1(Set<Long> attFileBoId,
                                                     UnifyBillApplyAttr attr, String baseProperties) {
        if (CollectionUtils.isEmpty(attFileBoId) || attr == null) {
            return Collections.emptyMap();
        }
        return getAttFileBoTop1(attFileBoId, Collections.emptySet(), attr, baseProperties);
    }

    /**
     * Core F7 lookup shared by the boid and employee entry points: either set may be empty but not
     * both. Rows are collected by "boid", and when several versions share a boid the one returned
     * last by the query replaces the earlier ones in the map.
     */
    private Map<Long, DynamicObject> getAttFileBoTop1(Set<Long> attFileBoIds,
                                                      Set<Long> employeeIds, UnifyBillApplyAttr attr, String baseProperties) {
        if ((CollectionUtils.isEmpty(attFileBoIds) && WTCCollections.isEmpty(employeeIds)) || attr == null) {
            return Collections.emptyMap();
        }

        //设置查询参数
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        // An empty property list leaves the query parameter's own default properties in place,
        // which is what initBillImportData relies on when it passes null.
        if (!HRStringUtils.isEmpty(baseProperties)) {
            attFileQueryParam.setProperties(baseProperties);
        }
        if (WTCCollections.isNotEmpty(employeeIds)) {
            attFileQueryParam.setEmployeeSetIds(employeeIds);
        }
        if (WTCCollections.isNotEmpty(attFileBoIds)) {
            attFileQueryParam.setSetBoIds(attFileBoIds);
        }
        // Unlike the unchecked lookups further down, which pass TRUE, this permission-checked
        // query passes FALSE for the current-version flag; permissions are then checked against
        // the app, form and permission field carried by attr.
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAppId(attr.getAttFileF7AuthAppId());
        attFileQueryParam.setFormId(attr.getAttFileF7AuthEntity());
        attFileQueryParam.setPermField(attr.getAttFileAuthField());
        attFileQueryParam.setAuthCheck(Boolean.TRUE);
        attFileQueryParam.setOrgAuthCheck(true);

        // Only rows whose usable status is "0" or "-1" are returned; judgeAttFile later accepts
        // only "0".
        Set<String> usableStatus = Sets.newHashSetWithExpectedSize(2);
        usableStatus.add("0");
        usableStatus.add("-1");
        attFileQueryParam.setUsableStatus(usableStatus);
        //按权限查询档案F7版本
        Page<DynamicObject> dynamicObjectPage = AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(attFileQueryParam, 0, 99999);
        List<DynamicObject> attFileF7VersionDyList = dynamicObjectPage.getListRecords();
        if (CollectionUtils.isEmpty(attFileF7VersionDyList)) {
            return Collections.emptyMap();
        }
        LOG.info("BillCommonService_haveAttFileRight getAttFileBoTop1_ID.size", attFileF7VersionDyList.size());
        //按档案boid归集
        Map<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(attFileF7VersionDyList.size());
        for (DynamicObject attFileF7VersionDy : attFileF7VersionDyList) {
            long boId = attFileF7VersionDy.getLong("boid");
            result.put(boId, attFileF7VersionDy);
        }
        LOG.info("BillCommonService_getAttFileBoTop1 result.size = {}", result.size());
        return result;
    }

    /**
     * True when the permission-checked query for this boid returns at least one row; the
     * attendance status filter is cleared with null, so only the authorisation and boid decide the
     * answer.
     */
    public boolean haveAttFileRight(long attFileBoId, String appId, String formId, String permField) {


        //构造过滤条件
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        attFileQueryParam.setProperties(AttFileQueryParam.baseProperties);
        attFileQueryParam.setBoId(attFileBoId);
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);

        attFileQueryParam.setAuthCheck(Boolean.TRUE);
        attFileQueryParam.setOrgAuthCheck(true);
        attFileQueryParam.setAppId(appId);
        attFileQueryParam.setFormId(formId);
        attFileQueryParam.setPermField(permField);
        attFileQueryParam.setFormId(formId);
        attFileQueryParam.setPermField(permField);
        attFileQueryParam.setAppId(appId);
        if (LOG.isDebugEnabled()) {
            LOG.debug("BillCommonService_haveAttFileRight attFileQueryParam = {}", JSON.toJSONString(attFileQueryParam));
        }
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(attFileQueryParam);
        return !CollectionUtils.isEmpty(dynamicObjects);
    }

    /**
     * Several form numbers per bill type (self-service, admin, mobile, approval) map to one
     * WTCBillType; the map is copied into a read-only map before being stored.
     */
    private static Map<String, WTCBillType> getBillTypeMap() {
        Map<String, WTCBillType> map = Maps.newHashMapWithExpectedSize(30);
        map.put("wtabm_vaapplyself", WTCBillType.VA);
        map.put("wtabm_vaapply", WTCBillType.VA);
        map.put("wtabm_vaapplymob_self", WTCBillType.VA);
        map.put("wtabm_vaapplymob", WTCBillType.VA);
        map.put("wtabm_vaapplyappro", WTCBillType.VA);
        map.put("wtabm_vaupdateappro", WTCBillType.VA);
        map.put("wtabm_vaapplyappro_self", WTCBillType.VA);
        map.put("wtom_otbillself", WTCBillType.OT);
        map.put("wtom_overtimeapplybill", WTCBillType.OT);
        map.put("wtom_otbillselef_m", WTCBillType.OT);
        map.put("wtom_otbillother_m", WTCBillType.OT);
        map.put("wtam_busitripselfbill", WTCBillType.BU);
        map.put("wtam_busitripbill", WTCBillType.BU);
        map.put("wtam_busitripselfbillmob", WTCBillType.BU);
        map.put("wtam_busitripbillmob", WTCBillType.BU);
        map.put("wtpm_supsignself", WTCBillType.SU);
        map.put("wtpm_supsignpc", WTCBillType.SU);
        map.put("wtpm_supsignself_m", WTCBillType.SU);
        map.put("wtpm_supsignpc_addm", WTCBillType.SU);
        map.put("wts_swshiftselfbill", WTCBillType.SW);
        map.put("wts_swshiftbill", WTCBillType.SW);
        map.put("wts_swshiftselfbill_m", WTCBillType.SW);
        map.put("wts_swshiftbill_m", WTCBillType.SW);
        return ImmutableMap.copyOf(map);
    }

    /**
     * Plain mutable map from integer code to bill type, kept as the inverse of getBillTypeMapWTC
     * by hand.
     */
    private static Map<Integer, WTCBillType> getBillTypeMapWTSS() {
        Map<Integer, WTCBillType> map = Maps.newHashMap();
        map.put(1, WTCBillType.BU);
        map.put(2, WTCBillType.VA);
        map.put(3, WTCBillType.OT);
        map.put(4, WTCBillType.SU);
        map.put(5, WTCBillType.SW);
        return map;
    }

    /**
     * Inverse of getBillTypeMapWTSS; a type outside these five gives null.
     */
    private static Map<WTCBillType, Integer> getBillTypeMapWTC() {
        Map<WTCBillType, Integer> map = Maps.newHashMap();
        map.put(WTCBillType.BU, 1);
        map.put(WTCBillType.VA, 2);
        map.put(WTCBillType.OT, 3);
        map.put(WTCBillType.SU, 4);
        map.put(WTCBillType.SW, 5);
        return map;
    }

    @SdkDeprecated
    public boolean hasFormId(BeforeShowApplyPageEventArgs event) {
        return event != null
                && event.getFormShowParameter() != null
                && StringUtils.isNotBlank(event.getFormShowParameter().getFormId());
    }

    /**
     * True when the user has permission on all orgs, or on at least one org, for the app and form;
     * a null result from the permission service counts as no right.
     */
    public boolean hasViewRight(String appId, String formId) {
        HasPermOrgResult result = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(appId, formId);
        return result != null && (result.hasAllOrgPerm() || !CollectionUtils.isEmpty(result.getHasPermOrgs()));
    }

    /**
     * Entry point for list imports: takes the app id from the view's show parameter and the entity
     * id from the view. The three maps are output parameters filled in place, so callers must pass
     * mutable maps.
     */
    public void initBillImportData(IFormView view,List<Map<String, Object>> sourceDataList,
                                            Map<String, DynamicObject> numberTop1Map,
                                            Map<String, DynamicObject> numberEmployeeMap,
                                            Map<String, DynamicObject> numberAttFileBoMap) {
        String appId = view.getFormShowParameter().getAppId();
        String entityId = view.getEntityId();
        // 调用核心方法
        this.initBillImportData(appId, entityId, sourceDataList, numberTop1Map, numberEmployeeMap, numberAttFileBoMap);
    }

    /**
     * Collects the distinct "number" of each row's "attfilebasef7" value, which must be a
     * JSONObject or absent. Rows without a number are skipped, and an empty source list leaves all
     * maps untouched.
     */
    private void initBillImportData(String appId, String entityId, List<Map<String, Object>> sourceDataList,
                                            Map<String, DynamicObject> numberTop1Map,
                                            Map<String, DynamicObject> numberEmployeeMap,
                                            Map<String, DynamicObject> numberAttFileBoMap) {
        if (CollectionUtils.isEmpty(sourceDataList)) {
            return;
        }
        Set<String> queryAttFileNumber = Sets.newHashSetWithExpectedSize(sourceDataList.size());
        for (Map<String, Object> stringObjectMap : sourceDataList) {
            JSONObject attFileF7NumberJson = (JSONObject) stringObjectMap.get("attfilebasef7");
            if ((attFileF7NumberJson != null && !HRStringUtils.isEmpty((String) attFileF7NumberJson.get("number")))) {
                queryAttFileNumber.add((String) attFileF7NumberJson.get("number"));
            }
        }
        // 收集到数据后，调用核心方法
        this.initBillImportData(appId, entityId, queryAttFileNumber, numberTop1Map, numberEmployeeMap, numberAttFileBoMap);
    }


    /**
     * Variant for HR import data: each row's fields sit under a JSON block keyed by entityId, and
     * rows without that block or with an empty block are skipped before the file number is
     * collected.
     */
    public void initBillImportDataByHRImp(String appId, String entityId, List<ImportBillData> sourceDataList,
                                    Map<String, DynamicObject> numberTop1Map,
                                    Map<String, DynamicObject> numberEmployeeMap,
                                    Map<String, DynamicObject> numberAttFileBoMap) {
        if (CollectionUtils.isEmpty(sourceDataList)) {
            return;
        }
        Set<String> queryAttFileNumber = Sets.newHashSetWithExpectedSize(sourceDataList.size());
        for (ImportBillData importBillData : sourceDataList) {
            JSONObject data = importBillData.getData();
            JSONObject dataJSON = data.getJSONObject(entityId);
            if (dataJSON == null || dataJSON.isEmpty()) {
                continue;
            }
            JSONObject attFileF7NumberJson = dataJSON.getJSONObject("attfilebasef7");
            if (attFileF7NumberJson != null && !HRStringUtils.isEmpty(attFileF7NumberJson.getString("number"))) {
                queryAttFileNumber.add(attFileF7NumberJson.getString("number"));
            }
        }
        this.initBillImportData(appId, entityId, queryAttFileNumber, numberTop1Map, numberEmployeeMap, numberAttFileBoMap);
    }

    /**
     * Two queries run in order. First, unchecked current versions whose number is among the
     * collected numbers fill numberAttFileBoMap and numberEmployeeMap. Then their boids go through
     * the permission-checked getAttFileBoTop1 to fill numberTop1Map. A number found in the first
     * two maps but not in numberTop1Map therefore exists but returned no permitted F7 version.
     */
    private void initBillImportData(String appId, String entityId, Set<String> queryAttFileNumber,
                                    Map<String, DynamicObject> numberTop1Map,
                                    Map<String, DynamicObject> numberEmployeeMap,
                                    Map<String, DynamicObject> numberAttFileBoMap) {
        if (WTCCollections.isEmpty(queryAttFileNumber)) {
            return;
        }

        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setSetFileNumber(queryAttFileNumber);

        Set<String> usableStatus = Sets.newHashSetWithExpectedSize(2);
        usableStatus.add("0");
        usableStatus.add("-1");
        attFileQueryParam.setUsableStatus(usableStatus);
        List<DynamicObject> attFileBoDyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        if (CollectionUtils.isEmpty(attFileBoDyList)) {
            return;
        }
        Set<Long> boIds = attFileBoDyList.stream()
                .map(dynamicObject -> dynamicObject.getLong("boid")).collect(Collectors.toSet());
        // Keyed by file number; if two returned rows share a number, the later one wins in both
        // maps.
        for (DynamicObject attFileBoDy : attFileBoDyList) {
            String number = attFileBoDy.getString("number");
            numberAttFileBoMap.put(number, attFileBoDy);
            DynamicObject employeeDy = attFileBoDy.getDynamicObject("employee");
            numberEmployeeMap.put(number, employeeDy);
        }

        // The attr is built as for a "save" on this entity, with "attfilebasef7" as the permission
        // field, so the permission check matches the one used when the imported bill is saved.
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
        attr.setAttFileF7AuthAppId(appId);
        attr.setAttFileF7AuthEntity(entityId);
        attr.setAttFileAuthField("attfilebasef7");
        attr.setEntityNumber(entityId);
        attr.setOpKey("save");
        Map<Long, DynamicObject> attFileBoTop1Map = this.getAttFileBoTop1(boIds, attr, null);
        // The top-1 map is re-keyed from boid to the version's own number so callers can look it
        // up by the number found in the import row.
        for (Map.Entry<Long, DynamicObject> attFileBoTop1 : attFileBoTop1Map.entrySet()) {
            String number = attFileBoTop1.getValue().getString("number");
            numberTop1Map.put(number, attFileBoTop1.getValue());
        }

    }

    /**
     * Gathers the "attfile" id of every entity (empty values skipped) and returns, keyed by the
     * returned rows' "id", the number of each current file whose usable status is not "0".
     */
    public Map<Long, String> getDiscardAttFileBoId(ExtendedDataEntity[] dataEntities) {
        //获取关联的档案Id
        Set<Long> attFileBoIds = Sets.newHashSetWithExpectedSize(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject formEntity = dataEntity.getDataEntity();
            DynamicObject attFileDy = formEntity.getDynamicObject("attfile");
            if (!HRObjectUtils.isEmpty(attFileDy)) {
                attFileBoIds.add(attFileDy.getLong("id"));
            }

        }
        return getAttFileBoDyList(attFileBoIds);
    }

    public Map<Long, String> getAttFileBoDyList(Set<Long> attFileBoIds) {
        List<DynamicObject> attFileBoDyList = getCurrAttFileNotAuthByBoIds(attFileBoIds);
        Map<Long, String> discardMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        for (DynamicObject attFileDy : attFileBoDyList) {
            // Only "0" counts as usable here; rows with "-1" are reported as discarded.
            if (!HRStringUtils.equals("0", attFileDy.getString("usablestatus"))) {
                discardMap.put(attFileDy.getLong("id"), attFileDy.getString("number"));
            }
        }
        return discardMap;
    }

    /**
     * Same discarded-file check as above for plain bill objects, but the value is the file's name
     * and number tuple produced by BatchBillUnifyService.
     */
    public Map<Long, Tuple<String, String>> getDiscardAttFileBoId(List<DynamicObject> billDys) {
        Set<Long> attFileBoIds = Sets.newHashSetWithExpectedSize(billDys.size());
        for (DynamicObject billDy : billDys) {
            DynamicObject attFileDy = billDy.getDynamicObject("attfile");
            if (!HRObjectUtils.isEmpty(attFileDy)) {
                attFileBoIds.add(attFileDy.getLong("id"));
            }
        }
        List<DynamicObject> attFileBoDyList = getCurrAttFileNotAuthByBoIds(attFileBoIds);
        Map<Long, Tuple<String, String>> discardMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        for (DynamicObject attFileDy : attFileBoDyList) {
            if (!HRStringUtils.equals("0", attFileDy.getString("usablestatus"))) {
                Tuple<String, String> attFileNameNumber = BatchBillUnifyService.getInstance().getAttFileNameNumber(attFileDy);
                discardMap.put(attFileDy.getLong("id"), attFileNameNumber);
            }
        }
        return discardMap;
    }

    /**
     * Unchecked lookup of current versions by boid, reading only id, number, textname and
     * usablestatus, and restricted to usable status "0" or "-1".
     */
    private List<DynamicObject> getCurrAttFileNotAuthByBoIds(Set<Long> boids) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setProperties("id,number,textname,usablestatus");
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setSetBoIds(boids);

        Set<String> usableStatus = Sets.newHashSetWithExpectedSize(2);
        usableStatus.add("0");
        usableStatus.add("-1");
        attFileQueryParam.setUsableStatus(usableStatus);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * Returns an error text naming the bill when the file is missing or its usable status is not
     * "0"; null means the file is acceptable.
     */
    public String judgeAttFile(DynamicObject attFileDy, String billName) {
        if (attFileDy == null) {
            return BillUnifyKDStringHelper.emptyAttFile(billName);
        }
        if (!HRStringUtils.equals("0", attFileDy.getString("usablestatus"))) {
            return BillUnifyKDStringHelper.notEffAttFile(billName, attFileDy.getString("number"));
        }
        return null;
    }

    /**
     * Chooses the time label used in the org-mismatch message: evection and vacation bills use the
     * start- or end-time label depending on BillEntityCheckService.getCheckStartOrEnd, and every
     * other type uses the date label.
     */
    private String getTimeFieldByBillType(BillTypeEnum billTypeEnum) {
        if (billTypeEnum == BillTypeEnum.EVECTIONBILL || billTypeEnum == BillTypeEnum.VACATIONBILL) {
            return BillEntityCheckService.getCheckStartOrEnd() ? ResManager.loadKDString("开始时间", "CalcReportConstants_5", "wtc-wtbs-business") :
                    ResManager.loadKDString("结束时间", "CalcReportConstants_6", "wtc-wtbs-business");
        } else {
            return ResManager.loadKDString("日期", "BillCommonService_9", "wtc-wtbs-business");
        }
    }

    /**
     * Returns an error text only when both org ids are known and differ. Example: file org 100 and
     * form org 200 give a message with the form org's number; if either side or the file's org is
     * missing, null is returned. billTypeEnum is dereferenced only on a mismatch.
     */
    public String checkAttFileByOrg(DynamicObject attFileDy, JSONObject org, BillTypeEnum billTypeEnum) {
        if (attFileDy == null || org == null) {
            return null;
        }
        DynamicObject attFileOrgDy = attFileDy.getDynamicObject("org");
        if (attFileOrgDy == null) {
            return null;
        }
        Long attFileOrgId = attFileOrgDy.getLong("id");
        Long orgId = org.getLong("id");
        if (attFileOrgId != null && orgId != null && !attFileOrgId.equals(orgId)) {
            return BillUnifyKDStringHelper.notOrgAttFile(billTypeEnum.getBillName(), getTimeFieldByBillType(billTypeEnum), org.getString("number"));
        }
        return null;

    }

    /**
     * A null view yields an empty string, while a view without a show parameter is handled by the
     * overload below, which returns "wtam".
     */
    @SdkDeprecated
    public String getAuthAppIdForFormPlugin(IFormView formView) {
        if (formView == null) {
            return "";
        }
        return getAuthAppIdForFormPlugin(formView.getFormShowParameter());
    }

    /**
     * Besides returning the show parameter's check-right app id, writes it back as the custom
     * param "checkRightAppId", so later readers of the custom params see the same value; a null
     * parameter returns "wtam".
     */
    @SdkDeprecated
    public String getAuthAppIdForFormPlugin(FormShowParameter showParameter) {
        if (showParameter == null) {
            LOG.info("getAuthAppIdForFormPlugin showParameter is null");
            return "wtam";
        }
        String checkRightAppId = showParameter.getCheckRightAppId();
        // 设置回showParameter
        showParameter.setCustomParam("checkRightAppId", checkRightAppId);
        LOG.info("getAuthAppIdForFormPlugin final_checkRightAppId:{}", checkRightAppId);
        return checkRightAppId;
    }

    /**
     * True when the custom param "SOURCE" equals "WF"; a null view also returns true, so
     * setMobWfsVisible hides the panel in that case.
     */
    public boolean sourceWF(IFormView formView) {
        if (formView == null) {
            return true;
        }
        Object source = formView.getFormShowParameter().getCustomParam("SOURCE");
        return "WF".equals(source);
    }

    /**
     * Classifies the bill by who created it (compared with the current user id) and whom it is for
     * (compared with an employee id). When applytyperadio is false, only the creator matters:
     * ME_FOR_SELF or OTHER_FOR_HERSELF. When it is true, the four combinations of "applicant is
     * me" and "created by me" pick the result.
     */
    public BillApplyTypePlusEnum getBillApplyTypePlus(DynamicObject billDy, Long curEmployeeId) {
        boolean applyTypeRadio = billDy.getBoolean("applytyperadio");
        // 获取表单创建人ID
        long creatorId = billDy.getLong("creator.id");
        // 当前人是否为创建人
        boolean createByMe = creatorId == RequestContext.get().getCurrUserId();
        // 返回值初始化 为空
        BillApplyTypePlusEnum applyTypeEnum = null;
        if (applyTypeRadio) {
            // 获取表单 申请人员工ID
            long applyEmployeeId = billDy.getLong("employee.id");
            // 当前人：传入的员工ID，为空时取当前登录人
            long employeeId = 0L;
            if (curEmployeeId == null) {
                Long loginEmployeeId = BillUnifyService.getEmployeeBoId();
                if (loginEmployeeId != null) {
                    employeeId = loginEmployeeId;
                }
            } else {
                employeeId = curEmployeeId;
            }
            // 判断是否为为自己申请
            if (applyEmployeeId == employeeId && createByMe) {
                // Example: applicant employee 5, current employee 5, creator another user gives
                // OTHER_FOR_ME; applicant 7 with creator me gives ME_FOR_OTHER.
                applyTypeEnum = BillApplyTypePlusEnum.ME_FOR_SELF;
            } else if (applyEmployeeId == employeeId) {
                applyTypeEnum = BillApplyTypePlusEnum.OTHER_FOR_ME;
            } else if (createByMe) {
                applyTypeEnum = BillApplyTypePlusEnum.ME_FOR_OTHER;
            } else {
                applyTypeEnum = BillApplyTypePlusEnum.OTHER_FOR_OTHER;
            }
        } else {
            if (createByMe) {
                applyTypeEnum = BillApplyTypePlusEnum.ME_FOR_SELF;
            } else {
                applyTypeEnum = BillApplyTypePlusEnum.OTHER_FOR_HERSELF;
            }
        }
        return applyTypeEnum;
    }

    /**
     * Both the business file ("attfile") and the version ("attfilebasef7") must be set, otherwise
     * a KDBizException is thrown. The latest permitted version is then looked up; if none exists
     * an error notification is shown and nothing changes. If it differs from the model's version,
     * the model is updated first and an OK-only confirm tells the user afterwards, so the user
     * cannot decline the change.
     */
    public void showAttFileChangeInfoAndUpdate(IFormView formView, IDataModel dataModel, UnifyBillApplyAttr unifyBillApplyAttr) {
        if (formView == null || dataModel == null) {
            LOG.warn("showAttFileChangeInfoAndUpdate formView 与 dataModel 不可为空，入参错误。");
            throw new KDBizException(ResManager.loadKDString("入参错误，请按要求填写“formView”、“dataModel”。", "BillCommonService_2", "wtc-wtbs-business"));
        }
        //档案业务id
        DynamicObject attFileBoDy = (DynamicObject) dataModel.getValue("attfile");
        Long attFileBoId = null;
        if (attFileBoDy != null) {
            attFileBoId = attFileBoDy.getLong("id");
        }
        //档案业务版本id
        DynamicObject attFileVersionDy = (DynamicObject) dataModel.getValue("attfilebasef7");
        Long attFileVersionId = null;
        if (attFileVersionDy != null) {
            attFileVersionId = attFileVersionDy.getLong("id");
        }
        if (attFileBoId == null || attFileVersionId == null) {
            LOG.warn("showAttFileChangeInfoAndUpdate 模型的档案业务版本与数据版本不可为空。");
            throw new KDBizException(ResManager.loadKDString("模型的档案业务版本与数据版本不可为空。", "BillCommonService_0", "wtc-wtbs-business"));
        }
        DynamicObject attFileVersion = getAttFileBoTop1(attFileBoId, unifyBillApplyAttr);

        if (attFileVersion == null) {
            //没有获取到档案版本，提示错误
            String message = ResManager.loadKDString("无该档案的权限。", "BillCommonService_3", "wtc-wtbs-business");
            formView.showErrorNotification(message);
            return;
        }
        Long newAttfile = attFileVersion.getLong("id");
        // Long.equals compares values, so a different version id triggers the update even when the
        // file is the same.
        if (!newAttfile.equals(attFileVersionId)) {
            //提示且刷新
            dataModel.setValue("attfilebasef7", newAttfile);
            String message = ResManager.loadKDString("最新档案版本已发生变更，请确认变更。", "BillCommonService_1", "wtc-wtbs-business");
            formView.showConfirm(message, MessageBoxOptions.OK);
        }
    }

    /**
     * Same as the two-argument form with no view, so the current employee is taken from the
     * request context inside BillUnifyService.
     */
    public BillApplyTypeEnum billChangeOpenType(DynamicObject billDy) {
        return billChangeOpenType(billDy, null);
    }

    /**
     * SELF only when the applicant employee equals the current employee and applytyperadio holds
     * the SELF code; everything else is OTHER. A missing applicant and an unknown current employee
     * both become 0, so with the SELF code that case also returns SELF.
     */
    public BillApplyTypeEnum billChangeOpenType(DynamicObject billDy, IFormView view) {
        Long currentEmployeeId = BillUnifyService.getEmployeeBoId(view);
        long cEmployeeId = currentEmployeeId == null ? 0 : currentEmployeeId;

        String applytype = billDy.getString("applytyperadio");
        DynamicObject employeeDy = billDy.getDynamicObject("employee");

        long employeeId = employeeDy == null ? 0 : employeeDy.getLong("id");
        LOG.info("BillCommonService_billChangeOpenType applytype ={},employeeId = {},cEmployeeId = {}", applytype, employeeId, cEmployeeId);
        if (employeeId == cEmployeeId && HRStringUtils.equals(applytype, BillApplyTypeEnum.SELF.getCode())) {
            LOG.info("BillCommonService_billChangeOpenType BillApplyTypeEnum.SELF");
            return BillApplyTypeEnum.SELF;
        }
        LOG.info("BillCommonService_billChangeOpenType BillApplyTypeEnum.OTHER");
        return BillApplyTypeEnum.OTHER;
    }

    /**
     * 生成主页动态表单pageId
     * 先判断是否为单据拉起，若为单据则使用单据id
     * 若单据id为空则使用随机id
     */
    public static String generatePageIdForListOp(IFormView currentView, FormShowParameter showParameter) {
        // Example: page "p1", form "f", string pk "1/2" gives "p1_f_12"; only string keys have "/"
        // removed. Reopening the same bill from the same view gives the same page id, while new
        // bills and non-bill forms get a random suffix and so always a new page.
        String pageId;
        if (showParameter instanceof BillShowParameter) {
            Object pkValue = ((BillShowParameter) showParameter).getPkId();
            if (pkValue == null) {
                pageId = currentView.getPageId() + "_" + ID.genLongId();
            } else {
                if (pkValue instanceof String) {
                    pkValue = pkValue.toString().replace("/", "");
                }
                String billFormId = showParameter.getFormId();
                pageId = currentView.getPageId() + "_" + billFormId + "_" + pkValue;
            }
        } else {
            pageId = currentView.getPageId() + "_" + ID.genLongId();
        }
        return pageId;
    }

    /**
     * A null param or the ER_BILL entity gives an empty ListShowParameter. SELF apply type
     * switches to the self-service list entity. The custom params set here are read back by
     * handleFilterContainerInit, handleBillStatus and handleByStopAttFileList, so their keys must
     * stay in step with those methods.
     */
    public static ListShowParameter openBillList(OpenBillListParam param) {
        if (param == null) {
            return new ListShowParameter();
        }
        BillTypeEnum billType = param.getBillType();
        BillTypeEntityEnum billTypeEntity = BillTypeEntityEnum.getByBillType(billType);
        if (BillTypeEntityEnum.ER_BILL == billTypeEntity) {
            return new ListShowParameter();
        }
        BillApplyTypeEnum billApplyTypeEnum = param.getBillApplyTypeEnum();
        String billEntityNumber = billTypeEntity.getListEntityId();
        if (BillApplyTypeEnum.SELF == billApplyTypeEnum) {
            billEntityNumber = billTypeEntity.getSelfListEntityId();
        }
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(billEntityNumber);
        showParameter.setFormId("bos_list");
        // 追加过滤条件
        QFilter cusFilter = param.getCusFilter();
        if (cusFilter != null) {
            showParameter.getListFilterParameter().getQFilters().add(cusFilter);
        }
        showParameter.setCustomParam("attFileOpenBillListBoIdList", param.getAttFileBoIds());
        showParameter.setCustomParam("OPEN_LIST_LIMITED_BILL_STATUS", param.isLimitedBillStatus());
        showParameter.setCustomParam("OPEN_LIST_INIT_BILL_STATUS", param.getInitBillStatus());
        // Dates are written as "yyyy-MM-dd HH:mm:ss" strings because handleByStopAttFileList
        // parses INIT_START_TIME and INIT_END_TIME with exactly that pattern.
        if (param.getStartDate() != null) {
            showParameter.setCustomParam("INIT_START_TIME", HRDateTimeUtils.format(param.getStartDate(), "yyyy-MM-dd HH:mm:ss"));
        }
        if (param.getEndDate() != null) {
            showParameter.setCustomParam("INIT_END_TIME", HRDateTimeUtils.format(param.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
        }
        if (WTCCollections.isNotEmpty(param.getInitBillNo())) {
            showParameter.setCustomParam("INIT_BILL_NO", param.getInitBillNo());
        }
        showParameter.setCustomParam("OPEN_SOURCE", param.getOpenSource());
        if (HRStringUtils.isNotEmpty(param.getCheckRightAppId())) {
            showParameter.setCustomParam("checkRightAppId", param.getCheckRightAppId());
        }
        //初始打开选项（弹框、主页）
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setFilterSchemeId("0");
        return showParameter;
    }

    /**
     * 批量拉起的列表界面要去除不在考勤档案期间的员工
     *
     * @param employeeBoId 用户员工id
     */
    public QFilter getExcludeAttFileLevelFilter(IFormView view, Long employeeBoId, String propKey) {
        // The filter is cached in the page cache as JSON under a fixed key; once cached, later
        // calls on the same page return it whatever employeeBoId and propKey are passed. Without a
        // view nothing is cached, and a null filter (no ids found) is never cached, so it is
        // recomputed each time.
        QFilter filter = null;
        String cacheKey = "excludeDepartFileFilterKey";
        IPageCache pageCache = null;
        String filterStr = null;
        if (view != null) {
            pageCache = view.getPageCache();
            filterStr = pageCache.get(cacheKey);
        }
        if (HRStringUtils.isNotEmpty(filterStr)) {
            filter = SerializationUtils.fromJsonString(filterStr, QFilter.class);
        } else if (Objects.nonNull(employeeBoId) && !employeeBoId.equals(0L)) {
            Set<Long> attFileLevelBoIds = getAttFileLevelBoIds(employeeBoId);
            if (WTCCollections.isNotEmpty(attFileLevelBoIds)) {
                filter = new QFilter(propKey, "not in", attFileLevelBoIds);
                if (pageCache != null) {
                    pageCache.put(cacheKey, SerializationUtils.toJsonString(filter));
                }
            }
        }

        return filter;
    }

    /**
     * 批量拉起的列表界面要去除不在考勤档案期间的员工
     */
    public Set<Long> getAttFileLevelBoIds(Long employeeBoId) {
        // Reads the employee's current versions with usable status "0" and finds the latest start
        // date among rows tagged PD_LEAVE. It returns the ids of all rows, whatever their tag,
        // that start on or before that date. Example: rows starting in months 1 (leave), 3 (other)
        // and 5 (leave) all qualify; if the month-5 row were not a leave row, only the month-1 row
        // would. No leave row gives an empty set.
        if (Objects.isNull(employeeBoId) || employeeBoId.equals(0L)) {
            return Collections.emptySet();
        }
        IAttFileQueryService queryService = AttFileQueryServiceImpl.getInstance();
        AttFileQueryParam queryParam = new AttFileQueryParam("id");
        queryParam.setEmployeeId(employeeBoId);
        queryParam.setAuthCheck(Boolean.FALSE);
        queryParam.setBeCurrent(Boolean.TRUE);
        queryParam.setAttStatus(null);
        queryParam.setUsableStatus(Sets.newHashSet("0"));
        // This replaces the "id"-only property list given to the constructor, so start date and
        // tag are available for the checks below.
        queryParam.setProperties("id,startdate,atttag");
        List<DynamicObject> attFiles = queryService.queryAttFiles(queryParam);
        if (WTCCollections.isNotEmpty(attFiles)) {
            List<Date> leaveAttFileStartDates = attFiles.stream()
                    .filter(item -> PreDataAttend.PD_LEAVE.equals(item.getLong("atttag")))
                    .map(item -> item.getDate("startdate")).sorted().collect(Collectors.toList());
            Set<Long> leaveIds = Sets.newHashSetWithExpectedSize(attFiles.size());
            if (WTCCollections.isNotEmpty(leaveAttFileStartDates)) {
                // 找到最大的生效日期
                Date maxStartDate = leaveAttFileStartDates.get(leaveAttFileStartDates.size() - 1);
                for (DynamicObject attFile : attFiles) {
                    Date startDate = attFile.getDate("startdate");
                    if (startDate.compareTo(maxStartDate) <= 0) {
                        leaveIds.add(attFile.getLong("id"));
                    }
                }
            }
            return leaveIds;
        }
        return Collections.emptySet();
    }

    /**
     * 获取指定ID到最后 的所有单据 ID
     *
     * @param leafId     指定ID
     * @param allBills   所有单据（上下链）
     * @param changeEnum 定义场景
     * @return 下链子集
     */
    public List<DynamicObject> leafFilter(Long leafId, List<DynamicObject> allBills, WTCBillChangeEnum changeEnum) {
        // allBills must already be in chain order. Copying starts at the bill whose id equals
        // leafId; after that, a bill is kept only if no earlier kept bill had the same parent id.
        // Example: A(parent 0), B(parent A), C(parent A), D(parent B) with leaf A gives A, B, D,
        // since C's parent A is already used. An unknown leafId returns an empty list.
        Set<Long> parentIdSet = new HashSet<>(allBills.size());
        List<DynamicObject> effectBills = new ArrayList<>(allBills.size());
        boolean begin = false;
        for (DynamicObject dy : allBills) {
            long parentId = dy.getLong(changeEnum.getPARENT());
            // 开始
            if (!begin && Objects.equals(leafId, dy.getLong("id"))) {
                begin = true;
                parentIdSet.add(parentId);
                effectBills.add(dy);
            } else if (begin) {
                boolean usedParent = parentIdSet.contains(parentId);
                if (usedParent) {
                    continue;
                }
                parentIdSet.add(parentId);
                effectBills.add(dy);
            }
        }
        return effectBills;
    }

    /**
     * Picks the app id in priority order: the "appnumber" variable, then "checkRightAppId", then
     * "currbizappid", then the configured default "kd.wtc.wtbs.bill.default.appId", which itself
     * defaults to "wtss". A null option returns "wtss" at once.
     */
    public String getAppIdFromOp(OperateOption operation) {
        if (operation == null) {
            return "wtss";
        }
        String appId = "";
        if (operation.containsVariable("appnumber")) {
            appId = operation.getVariableValue("appnumber");
        }
        if (WTCStringUtils.isNotEmpty(appId)) {
            LOG.info("BillCommonService.getAppIdFromOp,appnumber:{}", appId);
            return appId;
        }
        if (operation.containsVariable("checkRightAppId")) {
            appId = operation.getVariableValue("checkRightAppId");
        }
        if (WTCStringUtils.isNotEmpty(appId)) {
            LOG.info("BillCommonService.getAppIdFromOp,checkRightAppId:{}", appId);
            return appId;
        }
        if (operation.containsVariable("currbizappid")) {
            appId = operation.getVariableValue("currbizappid");
        }
        if (WTCStringUtils.isNotEmpty(appId)) {
            LOG.info("BillCommonService.getAppIdFromOp,currbizappid:{}", appId);
            return appId;
        }
        if (WTCStringUtils.isEmpty(appId)) {
            // 兼容项目配置
            appId = WTCAppContextHelper.getWTCParamWithProjectCompat()
                    .getString("kd.wtc.wtbs.bill.default.appId", "wtss");
        }
        // Only the configured-default path writes back, and only when "appnumber" is not already a
        // variable. A present but empty "appnumber" is therefore left as it is.
        if (operation != null && !operation.containsVariable("appnumber")) {
            operation.setVariableValue("appnumber", appId);
        }
        LOG.info("BillCommonService.getAppIdFromOp,custom or default AppId:{}", appId);
        return appId;
    }

    /**
     * A missing parameter counts as strict; only an explicit false turns strict checking off.
     */
    public static boolean billCheckIsStrict() {
        Boolean aBoolean = WTCAppContextHelper.getWTCParamWithSystemCompat().getBoolean("wtc.bill.checkmodel.strict");
        return aBoolean == null || aBoolean;
    }

    /**
     * Same rule as billCheckIsStrict for the authorisation check: null or true means strict.
     */
    public static boolean billAuthCheckIsStrict() {
        Boolean aBoolean = WTCAppContextHelper.getWTCParamWithSystemCompat().getBoolean("wtc.bill.checkmodel.auth.strict");
        return aBoolean == null || aBoolean;
    }

    /**
     * 扩展字段赋值
     */
    public static void writeInfo2Model(DynamicObject source, DynamicObject target) {
        // 提前剪枝
        List<Tuple<String, String>> fieldsTuple = matchAllowExtBillEntryFields(source, target);
        // Copies each matched ISV extension field straight onto the target object, without going
        // through a data model. A pair is copied only when both property classes are identical and
        // either both are base-data fields of the same base entity or neither is base data.
        // KDBizException is rethrown unchanged, and any other error is logged and replaced by a
        // generic KDBizException.
        if (source == null || target == null || WTCCollections.isEmpty(fieldsTuple)) {
            return;
        }
        LOG.info("BillCommonService.writeInfo2Model:source:{},target:{},fieldsTuple:{}", source.getDynamicObjectType(), target.getDynamicObjectType(), fieldsTuple);
        if (source.getDynamicObjectType() == null || target.getDynamicObjectType() == null) {
            return;
        }
        DataEntityPropertyCollection sourceProperties = source.getDynamicObjectType().getProperties();
        DataEntityPropertyCollection targetProperties = target.getDynamicObjectType().getProperties();
        if (WTCCollections.isEmpty(sourceProperties) || WTCCollections.isEmpty(targetProperties)) {
            return;
        }
        // 按属性名建立索引
        Map<String, IDataEntityProperty> sourcePropertyNameMap = sourceProperties.stream().collect(Collectors.toMap(IMetadata::getName, property -> property, (v1, v2) -> v1));
        Map<String, IDataEntityProperty> targetPropertyNameMap = targetProperties.stream().collect(Collectors.toMap(IMetadata::getName, property -> property, (v1, v2) -> v1));
        try {
            for (Tuple<String, String> extFieldTuple : fieldsTuple) {
                String sourceField = extFieldTuple.getKey();
                String targetField = extFieldTuple.getValue();
                // key从source取，value从target取
                IDataEntityProperty sourceProperty = sourcePropertyNameMap.get(sourceField);
                IDataEntityProperty targetProperty = targetPropertyNameMap.get(targetField);
                // 防止空指针等错误
                if (sourceProperty == null || targetProperty == null) {
                    continue;
                }
                // 不能直接判断类型 -> 字段类型、基础资料的实体类型匹配
                Class<?> writePropertyType = targetProperty.getPropertyType();
                Class<?> sourcePropertyType = sourceProperty.getPropertyType();
                // Class objects are compared by identity, which is enough because each class is
                // loaded once per loader.
                if (sourcePropertyType == writePropertyType) {
                    boolean allSame;
                    if ((targetProperty instanceof IBasedataField) && (sourceProperty instanceof IBasedataField)) {
                        IBasedataField targetBaseProp = (IBasedataField) targetProperty;
                        IBasedataField sourceBaseProp = (IBasedataField) sourceProperty;
                        allSame = Objects.equals(targetBaseProp.getBaseEntityId(), sourceBaseProp.getBaseEntityId());
                    } else {
                        allSame = !((targetProperty instanceof IBasedataField) || (sourceProperty instanceof IBasedataField));

                    }
                    if (allSame) {
                        target.set(targetField, source.get(sourceField));
                    }
                }
            }
        } catch (KDBizException bizException) {
            LOG.warn("BillCommonService.writeInfo2Model.error:{}", bizException.getMessage());
            throw bizException;
        } catch (Exception e) {
            LOG.warn("BillCommonService.writeInfo2Model.error:", e);
            throw new KDBizException(ResManager.loadKDString("扩展字段赋值失败，请联系管理员处理。", "BillCommonService_4", "wtc-wtbs-business"));
        }
    }


    /**
     * Same matching rules as the two-object form, but target is used only for its property
     * metadata; the value is written through targetModel.setValue at the given entry row index, so
     * the data model's change handling takes part.
     */
    public static void writeInfo2Model(DynamicObject source, DynamicObject target, IDataModel targetModel, Integer index) {
        // 提前剪枝
        List<Tuple<String, String>> fieldsTuple = matchAllowExtBillEntryFields(source, target);
        if (source == null || target == null || WTCCollections.isEmpty(fieldsTuple)) {
            return;
        }
        LOG.info("BillCommonService.writeInfo2Model:source:{},target:{},fieldsTuple:{}", source.getDynamicObjectType(), target.getDynamicObjectType(), fieldsTuple);
        if (source.getDynamicObjectType() == null || target.getDynamicObjectType() == null) {
            return;
        }
        DataEntityPropertyCollection sourceProperties = source.getDynamicObjectType().getProperties();
        DataEntityPropertyCollection targetProperties = target.getDynamicObjectType().getProperties();
        if (WTCCollections.isEmpty(sourceProperties) || WTCCollections.isEmpty(targetProperties)) {
            return;
        }
        // 按属性名建立索引
        Map<String, IDataEntityProperty> sourcePropertyNameMap = sourceProperties.stream().collect(Collectors.toMap(IMetadata::getName, property -> property, (v1, v2) -> v1));
        Map<String, IDataEntityProperty> targetPropertyNameMap = targetProperties.stream().collect(Collectors.toMap(IMetadata::getName, property -> property, (v1, v2) -> v1));
        try {
            for (Tuple<String, String> extFieldTuple : fieldsTuple) {
                String sourceField = extFieldTuple.getKey();
                String targetField = extFieldTuple.getValue();
                // key从source取，value从target取
                IDataEntityProperty sourceProperty = sourcePropertyNameMap.get(sourceField);
                IDataEntityProperty targetProperty = targetPropertyNameMap.get(targetField);
                // 防止空指针等错误
                if (sourceProperty == null || targetProperty == null) {
                    continue;
                }
                // 不能直接判断类型 -> 字段类型、基础资料的实体类型匹配
                Class<?> writePropertyType = targetProperty.getPropertyType();
                Class<?> sourcePropertyType = sourceProperty.getPropertyType();
                if (sourcePropertyType == writePropertyType) {
                    boolean allSame;
                    if ((targetProperty instanceof IBasedataField) && (sourceProperty instanceof IBasedataField)) {
                        IBasedataField targetBaseProp = (IBasedataField) targetProperty;
                        IBasedataField sourceBaseProp = (IBasedataField) sourceProperty;
                        allSame = Objects.equals(targetBaseProp.getBaseEntityId(), sourceBaseProp.getBaseEntityId());
                    } else {
                        allSame = !((targetProperty instanceof IBasedataField) || (sourceProperty instanceof IBasedataField));
                    }
                    if (allSame) {
                        targetModel.setValue(targetField, source.get(sourceField), index);
                    }
                }
            }
        } catch (KDBizException bizException) {
            LOG.warn("BillCommonService.writeInfo2Model.error:{}", bizException.getMessage());
            throw bizException;
        } catch (Exception e) {
            LOG.warn("BillCommonService.writeInfo2Model.error:", e);
            throw new KDBizException(ResManager.loadKDString("扩展字段赋值失败，请联系管理员处理。", "BillCommonService_4", "wtc-wtbs-business"));
        }
    }

    /**
     * 获取允许扩展的字段
     */
    private static List<Tuple<String, String>> matchAllowExtBillEntryFields(DynamicObject source, DynamicObject target) {
        // 剪枝
        boolean sourceIsEmpty = source == null ||
                source.getDynamicObjectType() == null ||
                WTCCollections.isEmpty(source.getDynamicObjectType().getProperties());
        // Returns pairs only when both objects have a type with properties and the ISV name is
        // known; any failing check gives an empty list.
        boolean targetIsEmpty = target == null ||
                target.getDynamicObjectType() == null ||
                WTCCollections.isEmpty(target.getDynamicObjectType().getProperties());
        if (sourceIsEmpty || targetIsEmpty) {
            return Collections.emptyList();
        }
        // The ISV name is the prefix that extension fields must start with; without an ISV name
        // nothing is copied at all.
        ISVInfo isvInfo = ISVServiceHelper.getISVInfo();
        if (isvInfo == null || WTCStringUtils.isEmpty(isvInfo.getName())) {
            return Collections.emptyList();
        }
        // 以ISV前缀开头且两边同名的字段配成一对
        String isvInfoName = isvInfo.getName();
        Set<String> sourceKeySet = source.getDynamicObjectType().getProperties().stream()
                .filter(property -> WTCStringUtils.isNotEmpty(property.getName()) && property.getName().contains(isvInfoName))
                .map(IMetadata::getName)
                .collect(Collectors.toSet());
        Set<String> targetKeySet = target.getDynamicObjectType().getProperties().stream()
                .filter(property -> WTCStringUtils.isNotEmpty(property.getName()) && property.getName().contains(isvInfoName))
                .map(IMetadata::getName)
                .collect(Collectors.toSet());
        if (WTCCollections.isEmpty(sourceKeySet) || WTCCollections.isEmpty(targetKeySet)) {
            return Collections.emptyList();
        }
        List<Tuple<String, String>> keyTupleList = new ArrayList<>(10);
        // The earlier filters keep names that merely contain the ISV name, but only names that
        // start with it and exist on both sides are paired. Example: with ISV name "abc", source
        // fields abc_note and xabc_y and target field abc_note give the single pair (abc_note,
        // abc_note). Pair order follows the set's iteration order.
        sourceKeySet.stream()
                .filter(sourceKey -> sourceKey.startsWith(isvInfoName) && targetKeySet.contains(sourceKey))
                .forEach(key -> keyTupleList.add(new Tuple<>(key, key)));
        return keyTupleList;
    }

    /**
     * 处理日期段：起止相同输出单个日期，否则输出“起至止”，各段以顿号连接
     */
    public String handleTimePariInfo(List<Tuples.Tuple2<LocalDate, LocalDate>> timeInfo) {
        // Pairs with a null tuple or a null bound are skipped, and an empty or all-skipped input
        // returns "". Single days use WTCDateUtils.format, while ranges use the user-format
        // formatter inside the localised "{0}至{1}" template, so the two cases may show dates
        // differently.
        String result = "";
        if (WTCCollections.isEmpty(timeInfo)) {
            return result;
        }
        List<String> eachPair = new ArrayList<>(10);
        for (Tuples.Tuple2<LocalDate, LocalDate> timePair : timeInfo) {
            if (timePair == null || timePair.item1 == null || timePair.item2 == null) {
                continue;
            }
            if (timePair.item1.isEqual(timePair.item2)) {
                eachPair.add(WTCDateUtils.format(timePair.item1));
            } else {
                String format = ResManager.loadKDString("{0}至{1}","BillCommonService_5",
                        "wtc-wtbs-business");
                eachPair.add(MessageFormat.format(format,WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(timePair.item1)),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(timePair.item2))));
            }
        }
        if (WTCCollections.isNotEmpty(eachPair)) {
            // The segments are joined with the locale's caesura symbol, for example "d1、d2至d3".
            result = String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), eachPair);
        }
        return result;
    }


    /**
     * Walks the header properties and, recursively, every entry and sub-entry type. It keeps only
     * names of properties with a non-empty alias. Entry properties themselves are not listed, and
     * names are not prefixed, so the same name in header and entry appears twice.
     */
    public static List<String> collectEntityAllProp(MainEntityType mainEntityType) {
        List<String> props = new ArrayList<>(16);
        DataEntityPropertyCollection properties = mainEntityType.getProperties();
        for (IDataEntityProperty property : properties) {
            if (property instanceof EntryProp) {
                getEntryEntityProp((EntryProp) property, props);
            } else {
                if (HRStringUtils.isEmpty(property.getAlias())){
                    continue;
                }
                props.add(property.getName());
            }
        }
        return props;
    }

    private static void getEntryEntityProp(EntryProp property, List<String> props) {
        if (property == null) {
            return;
        }
        IDataEntityType itemType = property.getItemType();
        DataEntityPropertyCollection properties = itemType.getProperties();
        for (IDataEntityProperty entryProp : properties) {
            if (entryProp instanceof EntryProp) {
                getEntryEntityProp((EntryProp) entryProp, props);
            } else {
                if (HRStringUtils.isEmpty(entryProp.getAlias())){
                    continue;
                }
                props.add(entryProp.getName());
            }
        }
    }

    /**
     * Returns a filter that lets every row through (id != 0) when the user has data permission on
     * all orgs; this check runs before the function-permission check. Without function permission
     * it returns an id = 0 filter. Otherwise the data rule from WTCDataPermissionServiceImpl is
     * returned as is, and may be null.
     */
    public QFilter getBillPermQFilter(long userId, String appNumber, String entityNum, String orgKey, String funcPerm, Map<String, Object> customParam) {
        LOG.info("BillCommonService_getBillPermQFilter userId={},appNumber={},entityNum={},orgKey ={},funcPerm ={}", userId, appNumber, entityNum, orgKey, funcPerm);
        //检验权限范围 + 检测功能权限
        IWTCBizDataPermissionService servicePerm = new WTCBizDataPermissionServiceImpl();
        HasPermOrgResult allPermOrgs = servicePerm.getAllPermOrgs(appNumber, entityNum);
        if (allPermOrgs != null && allPermOrgs.hasAllOrgPerm()) {
            LOG.info("BillUnifyQueryService_assembleQFilterOfPerm hasAllOrgPerm");
            return new QFilter("id", "!=", 0L);
        }
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        boolean havePerm = permissionService.checkPermission(userId, appNumber, entityNum, funcPerm);
        if (!havePerm) {
            LOG.info("BillUnifyQueryService_assembleQFilterOfPerm no view perm");
            return new QFilter("id", "=", 0L);
        }
        IWTCDataPermissionService service = new WTCDataPermissionServiceImpl();
        QFilter dataRule = service.getDataRule(userId, appNumber, entityNum, orgKey, funcPerm, customParam);
        LOG.info("BillUnifyQueryService_assembleQFilterOfPerm dataRule={}", dataRule);
        return dataRule;
    }

    /**
     * Runs the stop-file handling first. Without file boids, bill-status defaults are applied only
     * for the stop-file case. With file boids, it adds a name filter column whose options and
     * defaults are those files, then removes org filters, and also date filters unless the
     * stop-file case already set them.
     */
    public void handleFilterContainerInit(FilterContainerInitArgs args, IFormView listView) {
        if (args == null || listView == null) {
            return;
        }
        //拉起方式
        boolean handleFromStopAttFile = handleByStopAttFileList(args, listView);
        List<Object> attFileBoIds = getAttFileOpenBillListBoIdList(listView);
        if (WTCCollections.isEmpty(attFileBoIds)) {
            if (handleFromStopAttFile) {
                handleBillStatus(args, listView);
            }
            return;
        }

        // 根据拉起界面形态获取不同entryEntity及属性
        handleBillStatus(args, listView);

        ListShowParameter formShowParameter = (ListShowParameter) listView.getFormShowParameter();
        String billFormId = formShowParameter.getBillFormId();
        IAttFileQueryService queryService = AttFileQueryServiceImpl.getInstance();

        // Combo items carry the file's name as caption and its id as value, which is why the
        // defaults below are the boids turned into strings.
        List<DynamicObject> attFiles = queryService.queryAttFileByIds("id,name", attFileBoIds);
        List<ComboItem> comboItemList = new ArrayList<>(attFiles.size());
        for (DynamicObject attFile : attFiles) {
            comboItemList.add(new ComboItem(new LocaleString(attFile.getString("name")),
                    attFile.getString("id")));
        }
        // 动态设置默认值和可选值
        boolean isBatchBill = "wtabm_batchvaapply".equals(billFormId) // 批量申请
                || "wtam_batchbusitrip".equals(billFormId)
                || "wtom_batchotapply".equals(billFormId);
        // The three batch bills keep the file on their entry rows, so their filter goes through
        // "entryentity.attfile.id" instead of the header field.
        String attFileFilterProp = isBatchBill ? "entryentity.attfile.id" : "attfile.id";
        CommonFilterColumn attFileFilter = new CommonFilterColumn(attFileFilterProp);
        attFileFilter.setComboItems(comboItemList);
        LocaleString caption = ResManager.getLocaleString("姓名","WTCApplyTypeOtherList_0",
                "wtc-wtbs-formplugin");
        attFileFilter.setCaption(caption);
        // 设置默认值
        List<String> defaultValues = attFileBoIds.stream().map(String::valueOf).collect(Collectors.toList());
        attFileFilter.setDefaultValues(defaultValues.toArray());
        args.addFilterColumn(attFileFilter);
        // 移除组织（停用档案拉起时保留日期）、日期的常用过滤
        List<String> orgFieldNames = Lists.newArrayList("org.id", "org.name", "org.number");
        List<String> dateFieldNames = Lists.newArrayList("btdate", "vadate", "signdate", "entryotdate", "swshiftquerydate", "createtime");
        // The stop-file case keeps the date columns because handleByStopAttFileList has just
        // filled them with the requested range.
        if (handleFromStopAttFile) {
            args.getCommonFilterColumns().removeIf(item -> orgFieldNames.contains(item.getFieldName()));
        } else {
            args.getCommonFilterColumns().removeIf(item -> orgFieldNames.contains(item.getFieldName()) || dateFieldNames.contains(item.getFieldName()));
        }
    }

    /**
     * Without a limit flag the billstatus default is cleared so all statuses show. With the flag
     * and a status list the list becomes the default. With the flag but no list the columns are
     * left unchanged.
     */
    private void handleBillStatus(FilterContainerInitArgs args, IFormView listView) {
        Map<String, Object> customParams = listView.getFormShowParameter().getCustomParams();
        if (customParams == null) {
            return;
        }
        Object limit = customParams.get("OPEN_LIST_LIMITED_BILL_STATUS");
        List<String> billStatus = (List<String>) customParams.get("OPEN_LIST_INIT_BILL_STATUS");
        // 是否限制单据状态
        boolean limitStatus = limit instanceof Boolean && (Boolean) limit;
        // 限制了状态但没有指定单据状态时不处理
        if (limitStatus && WTCCollections.isEmpty(billStatus)) {
            return;
        }

        List<FilterColumn> columnList = args.getCommonFilterColumns();

        if (!limitStatus) {
            for (FilterColumn filterColumn : columnList) {
                String fieldName = filterColumn.getFieldName();
                if (HRStringUtils.equals(fieldName, "billstatus")) {
                    filterColumn.setDefaultValue(null);
                }
            }
        } else {
            for (FilterColumn filterColumn : columnList) {
                String fieldName = filterColumn.getFieldName();
                if (HRStringUtils.equals(fieldName, "billstatus")) {
                    filterColumn.setDefaultValues(billStatus.toArray(new Object[0]));
                }
            }
        }

    }

    /**
     * 处理停用档案的拉起材料
     */
    private boolean handleByStopAttFileList(FilterContainerInitArgs args, IFormView listView) {
        // Acts only when OPEN_SOURCE equals "OPEN_SOURCE_STOP_ATTFILE"; otherwise it returns false
        // and changes nothing. Once the source matches it returns true even when no dates or bill
        // numbers were passed.
        Set<String> queryDateInList = Sets.newHashSet("entryotdate", "btdate", "vadate", "signdate", "swshiftquerydate");
        Map<String, Object> customParams = listView.getFormShowParameter().getCustomParams();
        if (WTCCollections.isEmpty(customParams)) {
            return false;
        }
        Object openSourceObj = customParams.get("OPEN_SOURCE");
        if (!(openSourceObj instanceof String)) {
            return false;
        }
        if (!HRStringUtils.equals("OPEN_SOURCE_STOP_ATTFILE", (String) openSourceObj)) {
            return false;
        }
        // 设置时间段,单据状态
        Object startTimeObj = customParams.get("INIT_START_TIME");
        Object endTimeObj = customParams.get("INIT_END_TIME");
        // A start or end value that is present but not a String is rejected with a KDBizException,
        // the same error used for an unparsable date.
        boolean timeValida = (startTimeObj != null && !(startTimeObj instanceof String)) || (endTimeObj != null && !(endTimeObj instanceof String));
        if (timeValida) {
            throw new KDBizException(ResManager.loadKDString("列表入参开始与结束时间不正确。", "WTCApplyTypeOtherList_2", "wtc-wtbs-formplugin"));
        }
        String startTimeStr = (String) startTimeObj;
        String endTimeStr = (String) endTimeObj;
        // The range is applied only when both bounds are non-empty. Org and create-time defaults
        // are cleared so they do not narrow the list, and each known date column gets the range
        // cut to "yyyy-MM-dd".
        if (HRStringUtils.isNotEmpty(startTimeStr) && HRStringUtils.isNotEmpty(endTimeStr)) {
            Date startTime = null, endTime = null;
            try {
                startTime = HRDateTimeUtils.parseDate(startTimeStr, "yyyy-MM-dd HH:mm:ss");
                endTime = HRDateTimeUtils.parseDate(endTimeStr, "yyyy-MM-dd HH:mm:ss");
            } catch (ParseException exception) {
                throw new KDBizException(ResManager.loadKDString("列表入参开始与结束时间不正确。", "WTCApplyTypeOtherList_2", "wtc-wtbs-formplugin"));
            }
            List<FilterColumn> columnList = args.getCommonFilterColumns();
            for (FilterColumn filterColumn : columnList) {
                String fieldName = filterColumn.getFieldName();
                if (HRStringUtils.equals(fieldName, "org") || HRStringUtils.equals(fieldName, "org.id") || HRStringUtils.equals(fieldName, "org.name") || HRStringUtils.equals(fieldName, "org.number")) {
                    // 兼容原来有值的情况，防止影响后续的过滤
                    filterColumn.setDefaultValue(null);
                }
                // 清空创建时间的默认值
                if ("createtime".equals(fieldName)) {
                    filterColumn.setDefaultValue(null);
                }
                if (queryDateInList.contains(fieldName)) {
                    String format = "yyyy-MM-dd";
                    filterColumn.setDefaultValues(new Object[]{HRDateTimeUtils.format(startTime, format), HRDateTimeUtils.format(endTime, format)});
                }
            }
        }
        // Requested bill numbers become the default values of the "billno" fast filter.
        List billNos = (List) customParams.get("INIT_BILL_NO");
        if (WTCCollections.isNotEmpty(billNos)) {
            List<FilterColumn> fastFilterColumns = args.getFastFilterColumns();
            for (FilterColumn filterColumn : fastFilterColumns) {
                String fieldName = filterColumn.getFieldName();
                if (StringUtils.equals(fieldName, "billno")) {
                    filterColumn.setDefaultValues(billNos.toArray(new Object[0]));
                }
            }
        }
        return true;
    }

    /**
     * Expects the custom param set by openBillList to come back as a JSONArray and returns a new
     * list holding its elements; a null view or an empty or missing array gives an empty list.
     */
    public List<Object> getAttFileOpenBillListBoIdList(IFormView listView) {
        if (listView == null) {
            return Collections.emptyList();
        }
        JSONArray attFileArray = (JSONArray) listView.getFormShowParameter().getCustomParam("attFileOpenBillListBoIdList");
        if (attFileArray != null && attFileArray.size() > 0) {
            return Lists.newArrayList(attFileArray);
        }
        return new ArrayList<>(0);
    }


    /**
     * The panel is hidden when the form was opened from workflow; an empty key leaves visibility
     * untouched.
     */
    public void setMobWfsVisible(IFormView view, String wfRecordKey) {
        if (HRStringUtils.isNotEmpty(wfRecordKey)) {
            //来源为工作流时隐藏审核记录面板
            boolean sourceWF = BillCommonService.getInstance().sourceWF(view);
            view.setVisible(!sourceWF, wfRecordKey);
        }
    }

    /**
     * Defaults to true both when the parameter is unset and when the lookup returns null.
     */
    public boolean isCheckBillBusTypeOnOp() {
        WTCParam wtcParamWithProjectCompat = WTCAppContextHelper.getWTCParamWithProjectCompat();
        Boolean checkBillBusTypeOnOp = wtcParamWithProjectCompat.getBoolean("wtc.bill.onop.checkbillbustype", Boolean.TRUE);
        checkBillBusTypeOnOp = checkBillBusTypeOnOp == null ? Boolean.TRUE : checkBillBusTypeOnOp;
        LOG.info("BillCommonService.isCheckBillBusTypeOnOp checkBillBusTypeOnOp:{}", checkBillBusTypeOnOp);
        return checkBillBusTypeOnOp;
    }

    public Object matchDataRule(String appId, String entityNum, String authEntityNumber, String opKey, DynamicObject[] billDys, boolean isOpValidator) {

        // Returns null for no bills; otherwise always returns an OperationResult, although the
        // return type is Object.
        if (billDys == null || billDys.length == 0) {
            return null;
        }
        // Bills are keyed by id, and a duplicate id keeps the first bill.
        Map<Long, DynamicObject> billDyMap = Arrays.stream(billDys)
                .collect(Collectors.toMap(item -> item.getLong("id"), Function.identity(), (o1, o2) -> o1));
        // 数据规则
        PermissionServiceImpl permissionService = new PermissionServiceImpl();
        long userId = RequestContext.get().getCurrUserId();
        FormOperate formOperation = FormMetadataCache.getFormOperation(entityNum, opKey);
        String permissionItemId = formOperation.getPermissionItemId();

        String errorMsg = ResManager.loadKDString("您没有“{0}”的“{1}”的数据规则权限。", "BillSetCommonService_7", "wtc-wtbs-business", new Object[]{});

        // 对保存进行判断
        if ("save".equalsIgnoreCase(opKey)) {
            // For "save", the permission item is swapped for one of two fixed items, chosen by
            // whether the first bill came from the database and used only if the entity lists it.
            // The first bill decides for the whole batch.
            Set<String> permissionItems = EntityMetadataCache.getPermissionItems(entityNum);
            boolean containNewPermItem = permissionItems.contains("47156aff000000ac");
            boolean containModifyPermItem = permissionItems.contains("4715a0df000000ac");
            boolean fromDatabase = billDys[0].getDataEntityState().getFromDatabase();
            // 已经在数据库中的才算修改
            if (fromDatabase) {
                if (containModifyPermItem) {
                    permissionItemId = "4715a0df000000ac";
                }
            } else {
                if (containNewPermItem) {
                    permissionItemId = "47156aff000000ac";
                }
            }
        }
        // An operation with no permission item is treated as passing for all bills, without any
        // data-rule check.
        if (HRStringUtils.isEmpty(permissionItemId)) {
            OperationResult operationResult = new OperationResult();
            operationResult.setSuccess(true);
            return operationResult;
        }
        // 逐单匹配数据规则
        Map<Object, Boolean> idResultMap = permissionService.matchDataRule(userId, appId, authEntityNumber, permissionItemId
                , billDyMap.keySet().toArray(), WTCCollections.modifiableEmptyMap());
        // Counts failing bills; more than one failure turns on the bill-number prefix and the
        // colon separator in the messages below.
        List<Boolean> fails = idResultMap.values().stream().filter(item -> !item).collect(Collectors.toList());
        int failSize = fails.size();
        // 存在错误信息
        String colonSymbol = "";
        if (failSize > 1) {
            colonSymbol = WTCSymbolMultiLanguageUtil.getColonSymbol();
        }
        String opName = formOperation.getOperateName().getLocaleValue();
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNum);
        String entityName = dataEntityType.getDisplayName().getLocaleValue();

        ValidateResult validateResult = new ValidateResult();
        Set<Long> allPkIds = billDyMap.keySet();
        for (Map.Entry<Object, Boolean> idResultEntry : idResultMap.entrySet()) {

            // 单据id
            Object billId = idResultEntry.getKey();
            // 结果
            Boolean result = idResultEntry.getValue();
            if (!result) {
                DynamicObject billDy = billDyMap.get(billId);
                if (billDy != null) {
                    // Placeholder {0} gets the entity's display name and {1} the operation name;
                    // operation validators never get the bill-number prefix.
                    String msg = MessageFormat.format(errorMsg, entityName, opName);
                    if (failSize > 1 && !isOpValidator) {
                        String billNo = billDy.getString("billno");
                        msg = billNo + colonSymbol + msg;
                    }
                    Object pkId = billDy.get("id");
                    // allPkIds is the key-set view of billDyMap, so removing a failed id also
                    // drops it from the map; what remains after the loop is the list of successful
                    // ids.
                    allPkIds.remove(pkId);
                    // Each failure becomes a FatalError keyed by the bill's pk, so the framework
                    // can tie the message to that bill.
                    ValidationErrorInfo info = new ValidationErrorInfo("", pkId, 0, 0, "001", "", msg, ErrorLevel.FatalError);
                    validateResult.addErrorInfo(info);
                }
            }
        }
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(failSize <= 0);
        operationResult.setBillCount(billDys.length);
        operationResult.setSuccessPkIds(Lists.newArrayList(allPkIds));
        // The detailed errors are attached only when some bills failed.
        if (billDys.length != allPkIds.size()) {
            // 批量操作，有错误数据信息，让他附加进去
            operationResult.getValidateResult().addValidateError("", validateResult);
        }
        // A single error also becomes the top-level message; with several errors only the detailed
        // list carries them.
        if (validateResult.getAllErrorInfo().size() == 1) {
            // 这里面多条数据的情况不放这个msg
            operationResult.setMessage(validateResult.getAllErrorInfo().get(0).getMessage());
        }
        return operationResult;
    }



    /**
     * True only when the operation failed and every reported info is an OperateErrorInfo at
     * Warning level; a failed result with no infos, or with any non-warning, gives false.
     */
    public boolean isAllWarnInfo(OperationResult operationResult) {
        if (operationResult == null) {
            return false;
        }
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // 判断是否全部都是警告的消息
        List<IOperateInfo> warningInfoList = allErrorOrValidateInfo.stream()
                .filter(item -> item instanceof OperateErrorInfo)
                .filter(item -> ((OperateErrorInfo) item).getLevel() == ErrorLevel.Warning)
                .collect(Collectors.toList());
        return !operationResult.isSuccess() && WTCCollections.isNotEmpty(warningInfoList) && warningInfoList.size() == allErrorOrValidateInfo.size();
    }

    /**
     * True when opKey is one of getWorkExpOpKey's keys, at least one bill is not cancelled, and at
     * least one bill has the OTHER or BATCH apply type. The two conditions may come from different
     * bills, and the loop stops as soon as both are found.
     */
    public boolean needCheckWorkExp(List<DynamicObject> dynamicObjects, String opKey) {
        if (WTCCollections.isEmpty(dynamicObjects)) {
            return false;
        }
        boolean containsNotCancel = false;
        boolean containsWaringApplyType = false;

        List<String> cancelKeys = new ArrayList<>(10);
        for (WTCBillChangeEnum value : WTCBillChangeEnum.values()) {
            cancelKeys.add(value.getCancelKey());
        }

        for (DynamicObject dynamicObject : dynamicObjects) {
            if (containsNotCancel && containsWaringApplyType) {
                break;
            }
            if (!containsNotCancel) {
                // 找到单据上存在的注销标记属性
                String cancelKey = "";
                // The first cancel key from WTCBillChangeEnum that the bill actually has is used;
                // a bill with none of them counts as not cancelled.
                for (String key : cancelKeys) {
                    if (dynamicObject.containsProperty(key)){
                        cancelKey = key;
                        break;
                    }
                }
                // 有注销标记时按标记判断，否则视为未注销
                if (HRStringUtils.isNotEmpty(cancelKey)) {
                    boolean cancelBill = dynamicObject.getBoolean(cancelKey);
                    if (!cancelBill) {
                        // 出现了未注销的
                        containsNotCancel = true;
                    }
                } else {
                    containsNotCancel = true;
                }
            }
            if (!containsWaringApplyType && dynamicObject.containsProperty("applytyperadio")) {
                String applyType = dynamicObject.getString("applytyperadio");
                if (HRStringUtils.equals(applyType, BillApplyTypeEnum.OTHER.getCode()) ||
                        HRStringUtils.equals(applyType, BillApplyTypeEnum.BATCH.getCode())) {
                    containsWaringApplyType = true;
                }
            }
        }

        return getWorkExpOpKey().contains(opKey) && containsNotCancel && containsWaringApplyType;
    }

    /**
     * Returns a new list on every call, so callers may change it.
     */
    public List<String> getWorkExpOpKey() {
        return Lists.newArrayList("submit", "submiteffect");
    }

    /**
     * Collects only Warning-level messages and numbers them only when the result holds more than
     * one info overall. Example: two warnings give "1.a" and "2.b", joined with "\n\r". Every info
     * is cast to OperateErrorInfo. The operation key is passed as the confirm's custom value so
     * the callback can re-invoke it.
     */
    private void showConfirmWarningMsg(OperationResult operationResult, IFormView formView, AbstractFormPlugin formPlugin, String key, String opKey) {
        if (operationResult != null && formView != null) {
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            List<String> info = new ArrayList<>(10);
            if (WTCCollections.isNotEmpty(allErrorOrValidateInfo)) {
                boolean sizeBiggerZero = allErrorOrValidateInfo.size() > 1;
                int index = 1;
                for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
                    OperateErrorInfo errorInfo = (OperateErrorInfo) iOperateInfo;
                    if (ErrorLevel.Warning == errorInfo.getLevel()) {
                        if (sizeBiggerZero) {
                            info.add(index + "." + iOperateInfo.getMessage());
                        } else {
                            info.add(iOperateInfo.getMessage());
                        }
                        index ++;
                    }
                }
            }
            if (WTCCollections.isEmpty(info)) {
                return;
            }
            String tip = String.join("\n\r", info);
            String msg = ResManager.loadKDString("有警告消息需要您确认，是否继续？", "BillSetCommonService_8", "wtc-wtbs-business");
            formView.showConfirm("", msg, tip, MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(key, formPlugin), Collections.emptyMap(), opKey);
        }
    }

    /**
     * When every info is a warning, it shows the confirm with a callback id that carries the
     * operation's option variables, cancels the current operation and returns true. Otherwise it
     * returns whether the result needs workflow assignees, and with null input it returns false.
     */
    public boolean showWarningConfirm(OperationResult operationResult, BeforeDoOperationEventArgs args, AbstractFormPlugin formPlugin) {
        if (operationResult != null && args != null) {
            BillCommonService instance = BillCommonService.getInstance();
            boolean allWarnInfo = instance.isAllWarnInfo(operationResult);
            if (allWarnInfo) {
                FormOperate formOperate = (FormOperate) args.getSource();
                OperateOption option = formOperate.getOption();
                instance.showConfirmWarningMsg(
                        operationResult, formPlugin.getView(), formPlugin,
                        WARN_CONFIRM_EVENT + "!!" + JSON.toJSONString(option.getVariables()),
                        formOperate.getOperateKey());
                args.setCancel(true);
                return true;
            }
            return operationResult.isNeedWfAssignPersons();
        } else {
            return false;
        }
    }

    /**
     * Acts only on a Yes answer to a callback id carrying WARN_CONFIRM_EVENT. It rebuilds the
     * option variables from the JSON part, dropping null values and turning the rest into strings,
     * adds "ignorewarn" = "true" and re-invokes the operation key held in the custom value.
     * Without a JSON part the operation is re-invoked with no options and without "ignorewarn".
     */
    public boolean confirmWarningCallBackAndDoOp(MessageBoxClosedEvent messageBoxClosedEvent, IFormView formView) {
        if (messageBoxClosedEvent == null || formView == null) {
            return false;
        }
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (callBackId != null
                && callBackId.startsWith(WARN_CONFIRM_EVENT + "!!")
                && messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            String[] split = callBackId.split("!!");
            Optional<String> eleFromArr = WTCCollectionIndexUtil.getEleFromArr(split, 1);
            if (eleFromArr.isPresent()) {
                OperateOption operateOption = OperateOption.create();
                String optionVariables = eleFromArr.get();
                if (HRStringUtils.isNotEmpty(optionVariables)) {
                    JSONObject jsonObject = JSON.parseObject(optionVariables);
                    if (jsonObject != null) {
                        Set<Map.Entry<String, Object>> entries = jsonObject.entrySet();
                        Set<Map.Entry<String, Object>> collect = entries.stream().filter(item -> item.getValue() != null).collect(Collectors.toSet());
                        collect.forEach(entry ->
                                operateOption.setVariableValue(entry.getKey(), String.valueOf(entry.getValue()))
                        );
                    }
                }
                operateOption.setVariableValue("ignorewarn", "true");
                formView.invokeOperation(messageBoxClosedEvent.getCustomVaule(), operateOption);
            } else {
                formView.invokeOperation(messageBoxClosedEvent.getCustomVaule());
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces each bill's "attfile", "attfilebasef7" and "employee" with freshly loaded objects:
     * the current version, the chosen F7 version, and the current version's employee. If no bill
     * has a non-zero file id, only "attfile" is cleared on every bill.
     */
    public void initAttFileDyByAttFileBoId(List<DynamicObject> billDys) {
        if (WTCCollections.isEmpty(billDys)) {
            return;
        }
        Set<Long> attFileBoIds = billDys.stream().map(billDy -> WTCDynamicObjectUtils.getBaseDataId(billDy, "attfile"))
                .filter(id -> id != 0)
                .collect(Collectors.toSet());
        if (WTCCollections.isEmpty(attFileBoIds)) {
            for (DynamicObject billDy : billDys) {
                billDy.set("attfile", null);
            }
            return;
        }
        Map<Long, List<DynamicObject>> allAttFileVersion = BillAttFileService.getInstance().getAllAttFileVersion(attFileBoIds);
        Set<Long> employeeSet = new HashSet<>(16);
        Map<Long, DynamicObject> boDyMap = Maps.newHashMapWithExpectedSize(allAttFileVersion.size());
        Map<Long, DynamicObject> f7DyMap = Maps.newHashMapWithExpectedSize(allAttFileVersion.size());
        for (Map.Entry<Long, List<DynamicObject>> boIdAndAttFileDy : allAttFileVersion.entrySet()) {
            List<DynamicObject> attFileDys = boIdAndAttFileDy.getValue();
            if (WTCCollections.isEmpty(attFileDys)) {
                continue;
            }
            for (DynamicObject attFileDy : attFileDys) {
                // 收集所有员工ID
                long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFileDy, "employee");
                employeeSet.add(employeeId);
                // 解析档案Id
                long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(attFileDy, "boid");
                // The first version seen for a boid is the F7 fallback; a non-current version that
                // WTCCommonHisService reports as effecting replaces it, and the last such version
                // wins.
                f7DyMap.putIfAbsent(attFileBoId, attFileDy);
                // 解析业务版本
                if (attFileDy.getBoolean("iscurrentversion")) {
                    boDyMap.put(attFileBoId, attFileDy);
                    continue;
                }
                if (WTCCommonHisService.isEffectingDy(attFileDy)) {
                    f7DyMap.put(attFileBoId, attFileDy);
                }
            }
        }
        // 批量查询员工信息
        Map<Long, DynamicObject> idAndEmployeeDys = WTCEmployeeQuerySupport.queryEmployeeByIds(employeeSet, "");
        for (DynamicObject billDy : billDys) {
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDy, "attfile");
            DynamicObject attFileBoIdDy = boDyMap.get(attFileBoId);
            // A bill whose boid has no current version gets a null file and a null employee,
            // though its F7 value may still be set.
            billDy.set("attfile", attFileBoIdDy);
            // 档案F7赋值
            billDy.set("attfilebasef7", f7DyMap.get(attFileBoId));
            billDy.set("employee", null);
            if (attFileBoIdDy != null) {
                // 员工信息赋值
                billDy.set("employee", idAndEmployeeDys
                        .get(WTCDynamicObjectUtils.getBaseDataId(attFileBoIdDy, "employee")));
            }
        }
    }

    /**
     * 分录上的基础资料字段按ID重新加载并赋值
     */
    public void initEntryBaseData(List<DynamicObject> dynamicObjects, String entryKey, String baseDataKey, String baseDataEntity) {
        // Gathers the base-data ids from every entry row of every bill, loads them in one batch
        // through getDyById, then puts each loaded object back on its row. An id that was not
        // loaded leaves the field null.
        if (WTCCollections.isEmpty(dynamicObjects) || HRStringUtils.isEmpty(entryKey) || HRStringUtils.isEmpty(baseDataKey) || HRStringUtils.isEmpty(baseDataEntity)) {
            return;
        }
        Set<Long> vaTypeIds = new HashSet<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(entryKey);
            if (WTCCollections.isEmpty(dynamicObjectCollection)) {
                continue;
            }
            for (DynamicObject entryDy : dynamicObjectCollection) {
                vaTypeIds.add(WTCDynamicObjectUtils.getBaseDataId(entryDy, baseDataKey));
            }
        }
        //查出基础资料
        Map<Long, DynamicObject> dyById = BillCommonService.getInstance().getDyById(vaTypeIds, baseDataEntity);
        // 赋值
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(entryKey);
            if (WTCCollections.isEmpty(dynamicObjectCollection)) {
                continue;
            }
            for (DynamicObject entryDy : dynamicObjectCollection) {
                long typeId = WTCDynamicObjectUtils.getBaseDataId(entryDy, baseDataKey);
                // 先清空原值
                entryDy.set(baseDataKey, null);
                // 再赋值新加载的基础资料
                entryDy.set(baseDataKey, dyById.get(typeId));
            }
        }
    }

    /**
     * 如果基础资料在明细一层
     */
    public void initDetailBaseData(List<DynamicObject> dynamicObjects, String entryKey, String detailKey, String baseDataKey, String baseDataEntity) {
        // Same reload as initEntryBaseData but one level deeper, for base data held on detail rows
        // under each entry row; rows without entries or details are skipped.
        if (WTCCollections.isEmpty(dynamicObjects) || HRStringUtils.isEmpty(entryKey) || HRStringUtils.isEmpty(detailKey) || HRStringUtils.isEmpty(baseDataKey) || HRStringUtils.isEmpty(baseDataEntity)) {
            return;
        }
        Set<Long> baseDataIds = new HashSet<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(entryKey);
            if (WTCCollections.isEmpty(dynamicObjectCollection)) {
                continue;
            }
            for (DynamicObject entryDy : dynamicObjectCollection) {
                DynamicObjectCollection detailColl = entryDy.getDynamicObjectCollection(detailKey);
                if (WTCCollections.isEmpty(detailColl)) {
                    continue;
                }
                for (DynamicObject detailDy : detailColl) {
                    baseDataIds.add(WTCDynamicObjectUtils.getBaseDataId(detailDy, baseDataKey));
                }
            }
        }
        //查出baseDataEntity
        Map<Long, DynamicObject> dyById = BillCommonService.getInstance().getDyById(baseDataIds, baseDataEntity);
        // 赋值
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(entryKey);
            if (WTCCollections.isEmpty(dynamicObjectCollection)) {
                continue;
            }
            for (DynamicObject entryDy : dynamicObjectCollection) {
                DynamicObjectCollection detailColl = entryDy.getDynamicObjectCollection(detailKey);
                if (WTCCollections.isEmpty(detailColl)) {
                    continue;
                }
                for (DynamicObject detailDy : detailColl) {
                    long baseDataId = WTCDynamicObjectUtils.getBaseDataId(detailDy, baseDataKey);
                    detailDy.set(baseDataKey, null);
                    detailDy.set(baseDataKey, dyById.get(baseDataId));
                }
            }
        }
    }

    /**
     * Loads the objects by primary key in one call and keys them by "id"; ids that do not load are
     * simply absent, and empty input returns an immutable empty map.
     */
    public Map<Long, DynamicObject> getDyById(Set<Long> pkIds, String entityName) {
        if (WTCCollections.isEmpty(pkIds) || HRStringUtils.isEmpty(entityName)) {
            return Collections.emptyMap();
        }

        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(pkIds.toArray(new Long[0]));
        Map<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(pkIds.size());
        for (DynamicObject dynamicObject : dynamicObjects) {
            result.put(dynamicObject.getLong("id"), dynamicObject);
        }
        return result;
    }

    /**
     * Loads all parent bills from the first bill's entity type in one query. For each bill whose
     * cancel flag is true, it replaces every listed entry collection with copies of the parent's
     * rows. When the parent row has entryParentKey, the copy's entryParentKey is set to that
     * parent row's id. The returned map holds every loaded parent, including parents of bills that
     * were not synced.
     */
    public Map<Long, DynamicObject> synDyByParent(List<DynamicObject> targetDyList, List<String> entryKeys, String parentKey, String entryParentKey, String isCancelKey) {
        if (WTCCollections.isEmpty(targetDyList) ||
                WTCCollections.isEmpty(entryKeys) ||
                HRStringUtils.isEmpty(parentKey) || HRStringUtils.isEmpty(isCancelKey)) {
            return Collections.emptyMap();
        }
        // 拿到所有单据的父单据ID
        List<DynamicObject> cancelDy = targetDyList.stream().filter(Objects::nonNull).collect(Collectors.toList());
        Set<Long> parentIdSet = cancelDy.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, parentKey)).collect(Collectors.toSet());
        DynamicObject firstDy = targetDyList.get(0);
        String entity = firstDy.getDataEntityType().getName();
        // 批量查询父单据
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entity);
        DynamicObject[] parentDys = serviceHelper.loadDynamicObjectArray(parentIdSet.toArray(new Object[0]));
        // 做出map
        Map<Long, DynamicObject> idAndParentDyMap = Maps.newHashMapWithExpectedSize(parentDys.length);
        for (DynamicObject parentDy : parentDys) {
            idAndParentDyMap.put(parentDy.getLong("id"), parentDy);
        }

        // 同步值
        for (DynamicObject dynamicObject : targetDyList) {
            boolean cancelBill = dynamicObject.getBoolean(isCancelKey);
            if (!cancelBill) {
                continue;
            }
            long parentId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, parentKey);
            DynamicObject parentDy = idAndParentDyMap.get(parentId);
            if (parentDy == null) {
                continue;
            }
            for (String entryKey : entryKeys) {
                // 分录将父单据的值同步到注销单据
                DynamicObjectCollection changeEntryColl = dynamicObject.getDynamicObjectCollection(entryKey);
                DynamicObjectCollection parentEntryColl = parentDy.getDynamicObjectCollection(entryKey);
                // The cancel bill's own entry rows are discarded, so after this each listed entry
                // matches the parent's rows one for one.
                changeEntryColl.clear();
                for (DynamicObject entryColl : parentEntryColl) {
                    DynamicObject newEntry = changeEntryColl.addNew();
                    HRDynamicObjectUtils.copy(entryColl, newEntry);
                    // 处理父分录ID
                    if (entryColl.containsProperty(entryParentKey)) {
                        newEntry.set(entryParentKey, entryColl.getLong("id"));
                    }
                }
            }
        }
        return idAndParentDyMap;
    }

    /**
     * 检验注销单据 父单ID，是否与 原单档案一致
     */
    public boolean checkCancelParentBoId(DynamicObject cancelDy, DynamicObject parentDy) {
        // A null or non-change bill passes. A change bill fails when its parent is missing or when
        // the two "attfile" ids differ; an empty file counts as id 0, so two empty files match.
        if (cancelDy == null) {
            return true;
        }
        if (!cancelDy.getBoolean("ischange")) {
            return true;
        }
        if (parentDy == null) {
            return false;
        }
        long parentAttFileBoId = WTCDynamicObjectUtils.getBaseDataId(parentDy, "attfile");
        long cancelBilAttFileBoId = WTCDynamicObjectUtils.getBaseDataId(cancelDy, "attfile");
        if (parentAttFileBoId != cancelBilAttFileBoId) {
            return false;
        }
        return true;
    }

    /**
     * Builds fresh instances of the first bill's entity type, copies each bill into one, and then
     * restores the header id and the "entryentity" row ids by position. All bills must share that
     * entity, and each copy must have at least as many entry rows as its source.
     */
    public List<DynamicObject> copyDy(List<DynamicObject> billDysOri) {
        if (WTCCollections.isEmpty(billDysOri)) {
            return WTCCollections.modifiableEmptyList();
        }
        DynamicObject dynamicObject = billDysOri.get(0);
        String entityName = dynamicObject.getDynamicObjectType().getName();
        MainEntityType dyType = EntityMetadataCache.getDataEntityType(entityName);
        List<DynamicObject> vaBillDys = new ArrayList<>(billDysOri.size());
        for (DynamicObject vaBillDy : billDysOri) {
            DynamicObject newVaBillDy = (DynamicObject) dyType.createInstance();
            HRDynamicObjectUtils.copy(vaBillDy, newVaBillDy);
            newVaBillDy.set("id", vaBillDy.get("id"));
            DynamicObjectCollection vaBillEntryColl = vaBillDy.getDynamicObjectCollection("entryentity");
            DynamicObjectCollection newVaBillEntryColl = newVaBillDy.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < vaBillEntryColl.size(); index++) {
                newVaBillEntryColl.get(index).set("id", vaBillEntryColl.get(index).get("id"));
            }
            vaBillDys.add(newVaBillDy);
        }
        return vaBillDys;
    }

    /**
     * Returns the property's display name, or the key when there is none, if the value is null or
     * an empty string. It returns "" when the value is present or the property does not exist, so
     * "" means there is nothing to report.
     */
    public String emptyProp(DynamicObject dynamicObject, String checkProp) {
        if (dynamicObject == null) {
            return "";
        }
        if (!dynamicObject.containsProperty(checkProp)) {
            return "";
        }
        String defaultName = checkProp;
        if (dynamicObject.getDynamicObjectType() != null
                && dynamicObject.getDynamicObjectType().getProperty(checkProp) != null
                && dynamicObject.getDynamicObjectType().getProperty(checkProp).getDisplayName() != null) {
            defaultName = dynamicObject.getDynamicObjectType().getProperty(checkProp).getDisplayName().getLocaleValue();
        }
        Object val = dynamicObject.get(checkProp);
        if (val == null || (val instanceof String && HRStringUtils.isEmpty((String) val))) {
            return defaultName;
        }
        return "";
    }


    /**
     * Copies the listed header properties present on both objects from formDy to toDy. It then
     * copies entry properties row by row by position, but only when both entry collections have
     * the same size. Header values are copied even when the entry step is skipped.
     */
    public void synVal(DynamicObject formDy, DynamicObject toDy, Set<String> billProp, Set<String> entryProp, String entryName) {
        if (formDy == null || toDy == null) {
            return;
        }
        if (WTCCollections.isNotEmpty(billProp)) {
            for (String prop : billProp) {
                if (toDy.containsProperty(prop) && formDy.containsProperty(prop)) {
                    toDy.set(prop, formDy.get(prop));
                }
            }
        }
        DynamicObjectCollection collNew = formDy.getDynamicObjectCollection(entryName);
        DynamicObjectCollection collOld = toDy.getDynamicObjectCollection(entryName);
        // 剪枝
        if (collNew.size() != collOld.size() || WTCCollections.isEmpty(entryProp)) {
            return;
        }
        for (int index = 0; index < collOld.size(); index++) {
            DynamicObject entryDyOld = collOld.get(index);
            DynamicObject entryDyNew = collNew.get(index);
            for (String prop : entryProp) {
                if (entryDyOld.containsProperty(prop) && entryDyNew.containsProperty(prop)) {
                    entryDyOld.set(prop, entryDyNew.get(prop));
                }
            }
        }

    }


    /**
     * 如果有分录没有得到反馈结果，则手动补充一个
     */
    public void supplementOtherEntryFail(List<BillUnifyResult> billUnifyResults, String entryKey) {
        // For every failed result, each entry row index without its own error gets an
        // OTHER_ENTRY_FAIL entry. Example: three entries with an error only at index 1 give
        // fill-ins at 0 and 2. Successful results and bills without entries are left alone.
        if (WTCCollections.isEmpty(billUnifyResults)) {
            return;
        }
        String tip = ResManager.loadKDString("因其他分录未校验通过，无法对该值进行计算。","BillCommonService_6",
                "wtc-wtbs-business");
        for (BillUnifyResult billUnifyResult : billUnifyResults) {
            if (billUnifyResult.isSuccess()) {
                continue;
            }
            DynamicObject billDyn = billUnifyResult.getBillDyn();
            if (billDyn == null) {
                continue;
            }
            DynamicObjectCollection entryColl = billDyn.getDynamicObjectCollection(entryKey);
            if (WTCCollections.isEmpty(entryColl)) {
                continue;
            }
            int size = entryColl.size();
            TreeMap<Integer, List<BillValidateErrorInfo>> billValidateErrorInfo = billUnifyResult.getBillValidateErrorInfo();
            if (billValidateErrorInfo == null) {
                billValidateErrorInfo = new TreeMap<>();
                billUnifyResult.setBillValidateErrorInfo(billValidateErrorInfo);
            }
            for (int index = 0; index < size; index++) {
                if (!billValidateErrorInfo.containsKey(index)) {
                    BillValidateErrorInfo errorInfo = new BillValidateErrorInfo();
                    errorInfo.setFailCode("OTHER_ENTRY_FAIL");
                    errorInfo.setFailReasonList(Lists.newArrayList(tip));
                    billValidateErrorInfo.put(index, Lists.newArrayList(errorInfo));
                }
            }
        }
    }

    /**
     * Only "tempdata" opens redirect. The user's latest matching draft from getBillId becomes the
     * opened bill in edit mode. A change bill switches the form and its config to the self-service
     * change entity; with no draft found the form opens unchanged.
     */
    public void formRedirction(String openFlag, PreOpenFormEventArgs e) {
        if (openFlag == null || !openFlag.equals("tempdata")) {
            //只有临时数据才有重定向
            return;
        }
        BillShowParameter showParameter = (BillShowParameter) e.getFormShowParameter();
        String entityName = showParameter.getFormConfig().getEntityTypeId();
        String appNumber = BillCommonService.getInstance().getAuthAppIdForFormPlugin(showParameter);
        //获取普通单据
        Tuple<Long, Boolean> searchResult = getBillId(entityName, appNumber);
        if (searchResult == null) {
            return;
        }
        Long billId = searchResult.getKey();
        Boolean isChange = searchResult.getValue();
        String billNum = !isChange ? entityName : getSelfChangeId(entityName);

        if (billId != null) {
            showParameter.setPkId(billId);
            showParameter.setFormId(billNum);
            showParameter.setCustomParam("ischange", isChange);
            FormConfig newFormConfig = FormMetadataCache.getFormConfig(billNum);
            showParameter.setFormConfig(newFormConfig);
            // 以编辑态打开
            showParameter.setStatus(OperationStatus.EDIT);
        }
    }

    /**
     * Maps a self-service entity number to its self-service change entity; a number with no match
     * is returned unchanged.
     */
    private String getSelfChangeId(String billtype) {
        BillTypeEntityEnum[] billTypeEntityEnums = BillTypeEntityEnum.values();
        for (BillTypeEntityEnum billTypeEntityEnum : billTypeEntityEnums) {
            if (billTypeEntityEnum.getSelfEntityId().equals(billtype)) {
                return billTypeEntityEnum.getSelfChangeEntityId();
            }
        }
        return billtype;
    }

    /**
     * Loads the newest bill of this entity, by create time, created by the current user with
     * applytyperadio '0' and billstatus 'A', narrowed by the data rule for a fixed permission item
     * when an app number is given. The self-service overtime bill also needs otapplytype '1'.
     * Entities without an "ischange" field report FALSE.
     */
    public Tuple<Long, Boolean> getBillId(String formId, String appNumber) {
        if (formId == null) {
            return null;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(formId);

        //获取当前用户
        Long userId = RequestContext.get().getCurrUserId();

        //当前用户为创建人
        QFilter personFilter = new QFilter("creator", "=", userId);

        //申请类型过滤
        QFilter applyTypeFilter = new QFilter("applytyperadio", "=", '0');

        //单据状态过滤
        QFilter billStatusFilter = new QFilter("billstatus", "=", 'A');

        //数据规则的过滤条件
        QFilter dataRule = (appNumber == null)
                ? null
                : WTCDataPermissionServiceImpl.getInstance().
                getDataRule(userId, appNumber, formId, "org", "4715a0df000000ac", null);

        //是否是变更单据
        boolean isChangeExist = MetadataServiceHelper.getDataEntityType(formId).
                getAllFields().containsKey("ischange");
        QFilter[] searchFilters = {personFilter, applyTypeFilter, billStatusFilter, dataRule};

        if ("wtom_otbillself".equals(formId)) {
            // 加班另加申请方式过滤
            QFilter OtApplyTypeFilter = new QFilter("otapplytype", "=", '1');
            searchFilters = new QFilter[]{personFilter, applyTypeFilter, billStatusFilter, OtApplyTypeFilter, dataRule};
        }
        String selectProperties = isChangeExist ? "id,ischange" : "id";
        DynamicObject dynamicObject = helper.loadOne(selectProperties, searchFilters, "createtime desc");

        if (dynamicObject == null) {
            return null;
        }
        Boolean isChange = isChangeExist ? (Boolean) dynamicObject.get("ischange") : Boolean.FALSE;
        return new Tuple((Long) dynamicObject.get("id"), isChange);
    }


    /**
     * 判断是否是通过开放open api接口过来的
     */
    public boolean isFromOpenApi(OperateOption operateOption) {
        // True only when the option's "webapitag_of_datasource" variable is exactly "true"; a
        // missing variable or null option gives false.
        if (operateOption == null) {
            return false;
        }
        String variableValue = operateOption.getVariableValue("webapitag_of_datasource", "false");
        return "true".equals(variableValue);
    }

    /**
     * 判断数据来源是否来自导入
     */
    public boolean isFromImport(OperateOption operateOption) {
        // True only when "importtag_of_datasource" is exactly "true"; a missing variable defaults
        // to "false" and a null option returns false.
        if (operateOption == null) {
            return false;
        }

        String variableValue = operateOption.getVariableValue("importtag_of_datasource", "false");
        return "true".equals(variableValue);
    }
}
