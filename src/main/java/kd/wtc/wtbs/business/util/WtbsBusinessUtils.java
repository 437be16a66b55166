/*
 * Shared helpers for form plugins: localized strings and form captions built from metadata, field
 * must-input switches, opening app menus and forms, reflective copying of a plain object's fields
 * into a dynamic object, and choosing which properties a data load should fetch. Each method is
 * static and reads platform metadata caches or the current request context, so there is no state
 * of its own beyond the logger. The caption overloads all funnel into the display-name lookup, and
 * the menu and form openers first resolve the app from its number and show a tip notification when
 * it is missing.
 */
package kd.wtc.wtbs.business.util;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.ISVInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.wtc.wtbs.common.enums.WTCBaseLocalString;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 公共工具类
 */
public abstract class WtbsBusinessUtils {

    private static final Log LOG = LogFactory.getLog(WtbsBusinessUtils.class);



    /**
     * 加载字符串
     *
     * @param description 字符串
     * @param resourceID  资源ID
     * @param args        要填充的占位符
     * @return 多语言字符串
     */
    public static String loadKDString(String description, String resourceID, Object... args) {
        // All strings here load from the "wtc-wtbs-business" resource project; args fill the
        // placeholders in the description.
        return ResManager.loadKDString(description, resourceID, "wtc-wtbs-business", args);
    }


    /**
     * Prefers the form's configured caption; if the form has none, falls back to the display name
     * of the entity type the form is bound to.
     */
    public static String getMainEntityDisplayName(String entityNumber) {
        FormConfig formConfig = FormMetadataCache.getFormConfig(entityNumber);
        LocaleString caption = formConfig.getCaption();
        if (caption == null) {
            String entityTypeId = formConfig.getEntityTypeId();
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityTypeId);
            return dataEntityType.getDisplayName().toString();
        }
        return caption.getLocaleValue();
    }


    /**
     * The target name supplier is called only for VIEW and EDIT, so it is never evaluated for
     * ADDNEW or other statuses. Example: VIEW with a display name "Shift" and target "Day" gives
     * the VIEW label, then "Shift-Day"; ADDNEW gives the ADDNEW label followed by "Shift" with no
     * dash.
     */
    public static String getFormCaption(String entityNumber, OperationStatus operationStatus, Supplier<String> targetEntityNameSupplier) {
        if (OperationStatus.VIEW == operationStatus) {
            String mainEntityDisplayName = getMainEntityDisplayName(entityNumber);
            String targetEntityName = targetEntityNameSupplier.get();
            return String.format("%s%s-%s", WTCBaseLocalString.VIEW.getName(), mainEntityDisplayName, targetEntityName);
        } else if (OperationStatus.EDIT == operationStatus) {
            String mainEntityDisplayName = getMainEntityDisplayName(entityNumber);
            String targetEntityName = targetEntityNameSupplier.get();
            return String.format("%s%s-%s", WTCBaseLocalString.EDIT.getName(), mainEntityDisplayName, targetEntityName);
        } else if (OperationStatus.ADDNEW == operationStatus) {
            String mainEntityDisplayName = getMainEntityDisplayName(entityNumber);
            return String.format("%s%s", WTCBaseLocalString.ADDNEW.getName(), mainEntityDisplayName);
        } else {
            return getMainEntityDisplayName(entityNumber);
        }
    }

    /**
     * Wraps the fixed name in a supplier so the status-based overload decides whether it is used.
     */
    public static String getFormCaption(String entityNumber, OperationStatus operationStatus, String targetEntityName) {
        return getFormCaption(entityNumber, operationStatus, () -> {
            return targetEntityName;
        });
    }

    /**
     * Always appends the target name, whatever the form status, in the form "<display
     * name>-<target>".
     */
    public static String getFormCaption(String entityNumber, Supplier<String> targetEntityNameSupplier) {
        String mainEntityDisplayName = getMainEntityDisplayName(entityNumber);
        String targetEntityName = targetEntityNameSupplier.get();
        return String.format("%s-%s", mainEntityDisplayName, targetEntityName);
    }

    /**
     * Uses no metadata at all; both parts come from the suppliers, joined by a dash.
     */
    public static String getFormCaption(Supplier<String> entityNameSupplier, Supplier<String> targetEntityNameSupplier) {
        String entityName = entityNameSupplier.get();
        String targetEntityName = targetEntityNameSupplier.get();
        return String.format("%s-%s", entityName, targetEntityName);
    }



    /**
     * Every name must refer to a FieldEdit control on the view; any other control type fails the
     * cast, and a missing one fails on the call.
     */
    public static void setFieldsMustInput(IFormView view, boolean flag, String... fieldNames) {
        for (String fieldName : fieldNames) {
            FieldEdit baseDataControl = view.getControl(fieldName);
            baseDataControl.setMustInput(flag);
        }

    }

    /**
     * 判断是否超级管理
     *
     * @return true 当前用户是超级管理员
     */
    public static boolean isSuperUser() {
        long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.isSuperUser(userId);
    }

    /**
     * Opens the menu without custom parameters.
     */
    public static void openMenu(IFormView view, String entityNumber, String appNumber) {
        openMenu(view, entityNumber, appNumber, null);
    }

    /**
     * An unknown app number shows a tip and stops before any menu lookup.
     */
    public static void openMenu(IFormView view, String entityNumber, String appNumber, Map<String, Object> customParameters) {
        AppInfo appInfo = AppMetadataCache.getAppInfoByNumber(appNumber);
        if(null==appInfo){
            view.showTipNotification(ResManager.loadKDString("没有对应的应用。","WtbsBusinessUtils_0", "wtc-wtbs-business"));
            return;
        }
        // A menu matches when either its entity number or its form id equals the given number; the
        // first match in cache order wins.
        Optional<AppMenuInfo> appMenuInfo = AppMetadataCache.getAppMenusInfoByAppId(appInfo.getId()).stream().filter((menuInfo) -> {
            return entityNumber.equals(menuInfo.getEntityNumber()) || entityNumber.equals(menuInfo.getFormId());
        }).findFirst();
        if (!appMenuInfo.isPresent()) {
            view.showTipNotification(ResManager.loadKDString("没有对应的菜单。","WtbsBusinessUtils_1", "wtc-wtbs-business"));
        } else {
            OpenPageUtils.openMenu(view, appMenuInfo.get().getId(), appInfo.getId(), customParameters);
        }
    }

    /**
     * Maps the view's form id to the id of the entity type the form is bound to, which may differ
     * from the form id.
     */
    public static String getEntityNumber(IFormView view) {
        String entity = view.getEntityId();
        entity = FormMetadataCache.getFormConfig(entity).getEntityTypeId();
        return entity;
    }

    /**
     * Copies values by reflection. Example: field "startDate" is read through getter
     * "getStartDate" and written to property "startdate", since property keys are matched in lower
     * case. Only fields declared on the object's own class are read, not inherited ones. Fields
     * with no matching property are skipped silently, while any exception, such as a missing
     * getter, a type that is not a MainEntityType or a failed set, adds the field name to the
     * returned list.
     */
    public static List<String> propertyCopyToDynamicObject(Object object, DynamicObject dynamicObject) {
        List<String> errorFieldList = new ArrayList<String>(); //赋值失败的属性名称
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            try {
                if (getFilterSet().contains(fieldName)) { // 多余参数 过滤掉
                    continue;
                }
                Method method = object.getClass().getMethod("get" + WtbsBusinessUtils.getMethodName(fieldName));
                MainEntityType mainEntityType = (MainEntityType) dynamicObject.getDynamicObjectType();
                String property = fieldName == null ? null : fieldName.toLowerCase(Locale.ROOT);
                Map<String, IDataEntityProperty> fieldMap = mainEntityType.getAllFields();
                if (fieldMap.get(property) != null) {
                    dynamicObject.set(property, method.invoke(object));
                }
            } catch (Exception e) {
                errorFieldList.add(fieldName);
            }
        }
        // The failed names are serialized to JSON only when debug logging is on and the list is
        // not empty.
        if (LOG.isDebugEnabled() && !CollectionUtils.isEmpty(errorFieldList)) {
            LOG.debug("dynamicObject property error{}", JSON.toJSONString(errorFieldList));
        }

        return errorFieldList;
    }

    /**
     * Upper-cases only an ASCII lowercase first letter, so "name" becomes "Name" while "Name" and
     * "_x" stay unchanged; an empty name throws, which the copy loop catches and records.
     */
    private static String getMethodName(String fieldName) {
        char[] carr = fieldName.toCharArray();
        char firstChar = carr[0];
        if(firstChar>='a'&&firstChar<='z'){
            carr[0]=(char) (firstChar-'a'+'A');
        }
        return new String(carr);
    }

    /**
     * A new set is built on each call; it holds the field names the copy never maps.
     */
    private static Set<String> getFilterSet() {
        Set<String> set = Sets.newHashSet();
        set.add("serialVersionUID");
        return set;
    }

    /**
     * Opens the app's home by number with no page id before a target form is shown.
     */
    private static void openApp(IFormView view, Map<String, Object> customParameters, String appNumber) {
        AppInfo appInfo = AppMetadataCache.getAppInfoByNumber(appNumber);
        if(null==appInfo){
            view.showTipNotification(ResManager.loadKDString("没有对应的应用。","WtbsBusinessUtils_0", "wtc-wtbs-business"));
            return;
        }
        OpenPageUtils.openApp(appInfo.getNumber(), null, customParameters, view);
    }

    /**
     * The app is opened first and the form is then shown under that app's number, so the form
     * opens within that app.
     */
    public static void openTargetFormView(IFormView view, FormShowParameter formShowParameter, String appNumber) {
        openApp(view, null, appNumber);
        formShowParameter.setAppId(appNumber);
        view.showForm(formShowParameter);
    }

    /**
     *
     * @param args 数据库查询参数
     * @param billEntityType 动态实体类型
     */
    public static void onPreparePropertys(PreparePropertysEventArgs args, MainEntityType billEntityType) {
        // 获取当前isv的信息
        String finalIsvId = "";
        // The ISV info is read per call; a prefix is built only when it has a non-empty id.
        ISVInfo isvInfo = ISVServiceHelper.getISVInfo();
        // The prefix is the id plus an underscore, so keys beginning with "<id>_" are left out of
        // the loaded fields.
        if( null != isvInfo && isvInfo.getId() != null && isvInfo.getId().length()>0) {
            finalIsvId = isvInfo.getId() + "_";
        }
        // 排除以isv前缀开头的字段
        final String isvIdKey = finalIsvId;

        // Adds every remaining main field key, plus "<entry name>.seq" for each entry entity (for
        // example "entryentity.seq"), so entry rows load their sequence numbers.
        args.getFieldKeys().addAll(
            Stream.concat(
                    // 获取所有字段
                    billEntityType.getAllFields().keySet().stream().filter(key -> isvIdKey.isEmpty() || !key.startsWith(isvIdKey)),
                    // 获取分录的字段
                    billEntityType.getAllEntities().values().stream()
                            .filter(entityType -> entityType instanceof EntryType)
                            .map(entityType -> entityType.getName() + "." + "seq")
            ).collect(Collectors.toList())
        );
    }
}
