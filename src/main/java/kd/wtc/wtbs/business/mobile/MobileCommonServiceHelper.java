/*
 * Shared helpers for mobile bill forms. They find the current employee and that employee's
 * attendance files, turning file rows into flat string maps for a picker, and fetch exception info
 * through a remote wtte service. They also decide whether a bill may still be edited, build
 * organization picker parameters, and run form checks that show a notification and report failure.
 * The class holds no fields, so every method works only from its arguments and the request
 * context.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 移动相关单据公共方法
 */
public class MobileCommonServiceHelper {

    private static final Log LOG = LogFactory.getLog(MobileCommonServiceHelper.class);

    private MobileCommonServiceHelper() {
    }

    /**
     * Single instance created lazily through the holder class below.
     */
    @SdkDeprecated
    public static MobileCommonServiceHelper getInstance() {
        return MobileCommonServiceHelper.Instance.INSTANCE;
    }

    private static class Instance {
        private static final MobileCommonServiceHelper INSTANCE = new MobileCommonServiceHelper();
    }

    /**
     * 员工id
     */
    @SdkDeprecated
    public Optional<Long> getEmployeeId() {
        // Both null and 0 mean no employee, so callers get an empty Optional rather than a zero
        // id.
        Long employeeBoId = BillUnifyService.getEmployeeBoId();
        if (employeeBoId != null && employeeBoId != 0) {
            return Optional.of(employeeBoId);
        }
        return Optional.empty();
    }

    /**
     * 获取考勤档案列表
     */
    public List<Map<String, String>> getAttFile(Long attEmployeeId) {
        // A null or 0 id returns an empty list without querying.
        if (null == attEmployeeId || attEmployeeId == 0L) {
            return Collections.emptyList();
        }
        // The query is limited to files in normal attendance status for this employee. It reads
        // only the picker fields, skips permission checks and applies the file-level exclusion
        // filter from BillCommonService.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(true);
        attFileQueryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
        attFileQueryParam.setEmployeeId(attEmployeeId);
        attFileQueryParam.setProperties(this.getF7DefaultProperties());
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        QFilter excludeAttFileLevelFilter = BillCommonService.getInstance().getExcludeAttFileLevelFilter(null, attEmployeeId, "boid");
        attFileQueryParam.setqFilter(excludeAttFileLevelFilter);
        List<DynamicObject> allAttFileF7Version = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // Rows are copied into a DynamicObjectCollection because getFileF7Result reads that type.
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        dynamicObjectCollection.addAll(allAttFileF7Version);
        return getFileF7Result(dynamicObjectCollection);
    }

    private String getF7DefaultProperties() {
        return "textname,name,org,org.name,id,boid,adminorg,adminorg.name,employee,employee.empnumber,employee.id";
    }

    /**
     * Turns each file row into a map of string values keyed by picker field names. The name comes
     * from textname, and headsculpture is always an empty string. Null input gives an empty
     * immutable list; an empty collection gives an empty mutable list.
     */
    private List<Map<String, String>> getFileF7Result(DynamicObjectCollection dynamicObjectCollection) {
        if (dynamicObjectCollection == null) {
            return Collections.emptyList();
        } else {
            List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(dynamicObjectCollection.size());
            if (!dynamicObjectCollection.isEmpty()) {
                for (DynamicObject fileF7 : dynamicObjectCollection) {
                    Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(16);
                    resultMap.put("employee.id", fileF7.getString("employee.id"));
                    resultMap.put("employee.name", fileF7.getString("textname"));
                    resultMap.put("employee.empnumber", fileF7.getString("employee.empnumber"));
                    resultMap.put("employee.headsculpture", "");
                    resultMap.put("id", fileF7.getString("id"));
                    resultMap.put("boid", fileF7.getString("boid"));
                    resultMap.put("org.name", fileF7.getString("org.name"));
                    resultMap.put("adminorg.name", fileF7.getString("adminorg.name"));
                    result.add(resultMap);
                }
            }

            return result;
        }
    }

    /**
     * 根据考勤档案bid和日期获取异常和返回界面展现
     *
     * @param chooseDate 已选日期
     */
    public List<Map<String, String>> getExInfoByAttFileBidDay(Long attFileBid, String chooseDate, Set<Long> abnormalConfig) {
        // Calls IExRecordService in the wtc/wtte service by name and casts its answer unchecked,
        // so the list's shape is whatever that service returns.
        return (List) DispatchServiceHelper.invokeBizService("wtc", "wtte", "IExRecordService", "getExInfoByAttFileBidDay", new Object[]{attFileBid, chooseDate, abnormalConfig});
    }

    /**
     * Editable only when both creator and bill status are set, the status is G or A, and the
     * creator is the current user or the bill business-type check is off. Example: status A,
     * creator 100, current user 200 and the check on gives false; the same bill with the check off
     * gives true.
     */
    public boolean isEditable(IDataModel dataModel) {
        if (dataModel.getValue("creator") != null && dataModel.getValue("billstatus") != null) {
            DynamicObject creator = (DynamicObject) dataModel.getValue("creator");
            long userId = RequestContext.get().getCurrUserId();
            boolean checkBillBusTypeOnOp = BillCommonService.getInstance().isCheckBillBusTypeOnOp();
            return (StringUtils.equals((String) dataModel.getValue("billstatus"), "G") || StringUtils.equals((String) dataModel.getValue("billstatus"), "A")) && (creator.getLong("id") == userId || !checkBillBusTypeOnOp);
        } else {
            return false;
        }
    }

    /**
     * 生成组织F7控件参数。（用于移动单据）
     *
     * @param otherFilters 附加过滤条件。此参数可为空
     */
    public Map<String, Object> generateMobOrgSelectParam(String otherFilters) {
        // Builds a new map on every call for a single-select, required org picker on bos_org. The
        // filter key is added only when otherFilters is non-empty, so null and empty strings
        // behave alike.
        Map<String, Object> customMap = new HashMap(16);
        customMap.put("isMulti", Boolean.FALSE);
        customMap.put("mustInput", Boolean.TRUE);
        customMap.put("_F7Style_", 0);
        customMap.put("isOnlyDisplayOrgLeaves", Boolean.FALSE);
        customMap.put("islookup", Boolean.TRUE);
        customMap.put("orgFuncId", "26");
        customMap.put("entityId", "bos_org");
        customMap.put("islockfunc", Boolean.TRUE);
        customMap.put("isOrgBaseAdmin", Boolean.FALSE);
        if (HRStringUtils.isNotEmpty(otherFilters)) {
            customMap.put("_otherFilters_", otherFilters);
        }

        return customMap;
    }

    /**
     * formId is not used. The app id comes from the view's show parameter, and a null view gives
     * null.
     */
    public String getBillAppId(String formId, IFormView view) {
        if (view == null) {
            return null;
        } else {
            FormShowParameter formShowParameter = view.getFormShowParameter();
            return formShowParameter.getAppId();
        }
    }

    /**
     * Hands the opening form's show parameter to getAuthAppIdForFormPlugin; its return value is
     * not used.
     */
    public void preOpenForm(PreOpenFormEventArgs args) {
        FormShowParameter formShowParameter = args.getFormShowParameter();
        BillCommonService.getInstance().getAuthAppIdForFormPlugin(formShowParameter);
    }

    /**
     * 校验考勤档案不能为空或者非有效；
     */
    public boolean judgeAttFile(IFormView view, String billName) {
        DynamicObject attFileDy = view.getModel().getDataEntity(true).getDynamicObject("attfile");
        // Fails with a tip when no attendance file is chosen on the bill.
        if (attFileDy == null) {
            view.showTipNotification(BillUnifyKDStringHelper.emptyAttFile(billName));
            return false;
        } else {
            // The file id is looked up in the map from getAttFileBoDyList. Any non-empty number
            // found for it blocks the bill with a tip naming that number, while a missing or empty
            // entry passes.
            Set<Long> attFileBoIds = Sets.newHashSetWithExpectedSize(1);
            attFileBoIds.add(attFileDy.getLong("id"));
            Map<Long, String> discardAttFileBoIdMap = BillCommonService.getInstance().getAttFileBoDyList(attFileBoIds);
            String attFileNumber = discardAttFileBoIdMap.get(attFileDy.getLong("id"));
            if (HRStringUtils.isNotEmpty(attFileNumber)) {
                view.showTipNotification(BillUnifyKDStringHelper.notEffAttFile(billName, attFileNumber));
                return false;
            } else {
                return true;
            }
        }
    }


    /**
     * Returns true and cancels the operation only when the entry holds exactly one row, so a true
     * result means the operation was stopped. Zero rows, or more than one, return false with no
     * message.
     */
    public boolean checkMinEntryCount(IFormView view, BeforeDoOperationEventArgs args, String entryEntityKey) {
        if (view.getModel().getEntryEntity(entryEntityKey).size() == 1) {
            view.showErrorNotification(ResManager.loadKDString("至少要保留一条分录。", "MobileCommonServiceHelper_1", "wtc-wtbs-business", new Object[0]));
            args.setCancel(true);
            return true;
        } else {
            return false;
        }
    }


}
