/*
 * Opens a modal, lookup-style picker over attendance-file records and writes the rows the user
 * picks back into a data model; it also bulk-loads attendance-file details into AttFileAuth
 * objects and maps version ids to boids. The two openAttFileAuthCommon overloads build one
 * ListShowParameter: setF7Att fixes the form ids, size and lookup mode, and the public method adds
 * caption, selection mode, filters, date scope and close callback. When the picker closes, the
 * callback named by clazz and callbackKey can pass the returned data to dealCallbackSetSelectRows.
 * The query helpers rely on WTCAttFileService and the AttFileQueryServiceImpl singleton.
 */
package kd.wtc.wtbs.business.util.attfilef7;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;

public class AttFileF7Utils {

    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private AttFileF7Utils() {
    }

    /**
     * Used only to record unusually large id batches in getAttFileAuthList.
     */
    private static final Log LOG = LogFactory.getLog(AttFileF7Utils.class);


    /**
     * F7环境选择多个人员标识
     */
    private static final String MULTI_TYPE = "multiType";

    /**
     * 模块ID
     */
    private static final String WTC_WTP_COMMON = "wtc-wtp-common";

    /**
     * 打开考勤人员F7选择界面
     */
    public static void openAttFileAuthCommon(Boolean isMultiSelect, IFormView view,
                                             Class<?> clazz, QFilter[] qFilters, Object[] pkIds, String callbackKey,
                                             String customPopWindowPageId, String title,
                                             AttFileF7DateScope attFileF7DateScope, int percentage) {
        // The picker always opens as a modal window, and the close callback brings the selection
        // back to the caller.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        // Rows are preselected only when at least one key is given, so a null or empty array opens
        // the picker with nothing selected.
        if (pkIds != null && pkIds.length > 0) {
            listShowParameter.setSelectedRows(pkIds);
        }
        // Sets the list form, the bill form, the 960 by 580 size and lookup mode before the
        // caller-specific settings below.
        setF7Att(listShowParameter);

        // A null title falls back to the localized default caption. Any non-null string, even an
        // empty one, is used as given.
        listShowParameter.setCaption(
                title == null ? ResManager.loadKDString("选择人员", "AttFileF7Utils_0",
                        "wtc-wtbs-business") : title);
        listShowParameter.setShowTitle(false);
        listShowParameter.setMultiSelect(isMultiSelect);
        // On close, the platform calls back the class named by clazz with callbackKey, so the
        // receiving form can tell this picker's result apart from other popups.
        listShowParameter.setCloseCallBack(new CloseCallBack(clazz.getName(), callbackKey));
        // The picker form reads the selection mode from this custom parameter as well as from
        // setMultiSelect.
        listShowParameter.setCustomParam(MULTI_TYPE, isMultiSelect);
        // A null filter array adds no list filter. A non-null array is wrapped as is, and the
        // second argument passes no order-by.
        if (qFilters != null) {
            ListFilterParameter filterList = new ListFilterParameter(
                    Arrays.asList(qFilters), null);
            listShowParameter.setListFilterParameter(filterList);
        }
        // Without an explicit scope, the caller's page-cached "dateScope" string is passed through
        // unchanged and may be null. Otherwise the scope object is serialized to JSON with
        // fastjson.
        if (attFileF7DateScope == null) {
            String dateScope = view.getPageCache().get("dateScope");
            listShowParameter.setCustomParam("dateScope", dateScope);
        } else {
            listShowParameter.setCustomParam("dateScope",
                    JSON.toJSONString(attFileF7DateScope));
        }
        // Permission checks are switched on, and the list runs under the "wtam" app id, which can
        // differ from the caller's app.
        listShowParameter.setHasRight(true);
        listShowParameter.setAppId("wtam");
        view.showForm(listShowParameter);
    }

    /**
     * 打开考勤人员F7选择界面
     */
    public static void openAttFileAuthCommon(Boolean isMultiSelect, IFormView view,
                                             Class<?> clazz, QFilter[] qFilters, Object[] pkIds, String callbackKey,
                                             String customPopWindowPageId, String title,
                                             AttFileF7DateScope attFileF7DateScope) {
        // Same as the full overload with percentage fixed at 0.
        openAttFileAuthCommon(isMultiSelect, view, clazz, qFilters, pkIds, callbackKey,
                customPopWindowPageId, title, attFileF7DateScope, 0);
    }

    /**
     * 回调方法 将返回值设置进dm
     *
     * @param fieldName 为复杂属性为,simpleFieldName 例如(person.id)
     */
    public static void dealCallbackSetSelectRows(IDataModel dataModel, Object returnData,
                                                 String fieldName) {
        // Only a ListSelectedRowCollection is handled. Null or any other return type leaves the
        // model untouched.
        if (returnData instanceof ListSelectedRowCollection) {
            // 返回数组，不用管是否单选
            ListSelectedRowCollection selectRows = (ListSelectedRowCollection) returnData;
            // Each selected row becomes its primary key, so even a single-select result is stored
            // as an array. For example, two picked rows with keys 11 and 12 give [11, 12].
            Object[] selectIdArr = selectRows.stream().map(ListSelectedRow::getPrimaryKeyValue)
                    .toArray();
            dataModel.setValue(fieldName, selectIdArr);
        }
    }

    /**
     * Shared setup for the picker: a fixed 960x580 window, the wtp_attfileorgtreelistf7 list form
     * over wtp_attfilebase data, and lookup mode so that the selection is returned.
     */
    private static void setF7Att(ListShowParameter listShowParameter) {
        StyleCss style = new StyleCss();
        style.setWidth("960");
        style.setHeight("580");
        listShowParameter.getOpenStyle().setInlineStyleCss(style);
        listShowParameter.setFormId("wtp_attfileorgtreelistf7");
        listShowParameter.setBillFormId("wtp_attfilebase");
        listShowParameter.setLookUp(true);
    }

    /**
     * 批量人员版本信息及权限编码查询<br/>
     * boid 集合 包含重复 会存在返回的list 与 传入的集合长度不一致
     */
    public static List<AttFileAuth> getAttFileAuthList(List<Long> primaryIds) {
        // A null or empty input returns an immutable empty list without querying.
        if (CollectionUtils.isEmpty(primaryIds)) {
            return Collections.emptyList();
        }
        // Batches over 1000 ids are logged but still sent as a single query.
        if (primaryIds.size() > 1000) {
            LOG.info("getAttFileAuthList primaryIds size {}", primaryIds.size());
        }

        List<AttFileInfo> attFileInfoList = WTCAttFileService.queryAttFileInfoByIds(primaryIds);

        // If the service returns null or nothing, the result is an immutable empty list.
        if (CollectionUtils.isEmpty(attFileInfoList)) {
            return Collections.emptyList();
        }

        // The capacity is based on the input size, but the list gets one entry per record the
        // service returns. The boid is taken from the returned attendance file, not from the
        // requested id.
        List<AttFileAuth> attFileAuthList = new ArrayList<>(primaryIds.size());
        for (AttFileInfo attFileInfo : attFileInfoList) {
            AttFileAuth attFileAuth = new AttFileAuth();
            attFileAuth.setBoid(attFileInfo.getAttFile().getBoid());
            attFileAuth.setAttFile(attFileInfo.getAttFile());
            attFileAuth.setAttPerson(attFileInfo.getAttPerson());
            attFileAuth.setAssign(attFileInfo.getAssign());
            attFileAuth.setComputeCheck(attFileInfo.getComputeCheck());
            attFileAuthList.add(attFileAuth);
        }
        return attFileAuthList;
    }

    /**
     * 批量根据ID查询人员boid
     * @param attFileVidList 人员版本
     * @return base人员boid
     */
    public static List<Long> batchQueryAttFileBoidByVid(List<Object> attFileVidList){
        // Queries only the boid field for the given version ids and returns the boids in the order
        // the query produces them.
        AttFileQueryServiceImpl instance = AttFileQueryServiceImpl.getInstance();
        List<DynamicObject> dys = instance.queryAttFileByIds("boid",attFileVidList);
        return dys.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toList());
    }
}
