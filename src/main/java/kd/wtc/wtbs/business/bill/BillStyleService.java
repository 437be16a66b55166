/*
 * Opens a child form inside the single_flex container of a host bill view, and moves values
 * between a bill object, a map and a child model. The two open methods build the same show
 * parameter and differ only in where the child's status comes from. Both merge the bill's attfile,
 * attfilebasef7 and org ids into the custom params, and both store the child page id under
 * CACHE_SINGLE_FLEX_PAGE_ID in the host's page cache. sysSingleStyle and isOpenSingleStyle decide
 * whether single-container mode applies: the first uses the parent page's billtype param or the
 * system default, the second the bill's billstyle field. convertValToMap flattens an object into a
 * map, and setModelVal writes such a map into a child model row.
 */
package kd.wtc.wtbs.business.bill;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

/**
 * 单容器-扩展容器 服务
 *
 * <p>
 *     提供在单据打开后的单容器模式,
 *     在单容器中添加扩展容器,并提供基本方法
 */
public class BillStyleService {

    private static final Log LOG = LogFactory.getLog(BillStyleService.class);

    /**
     * Key of the container control the child form is placed into.
     */
    private static final String SINGLE_FLEX = "single_flex";

    private BillStyleService(){
    }

    /**
     * Holder class idiom: the JVM creates the singleton once, on the first getInstance call, with
     * thread-safe class initialization.
     */
    private static class SingletonInstance {
        private static final BillStyleService SINGLETON = new BillStyleService();
    }

    public static BillStyleService getInstance() {
        return SingletonInstance.SINGLETON;
    }

    /**
     * 在单容器中打开使用单FormFlex 模式
     *
     * @param formView 打开的单容器页面
     * @param customParam 自定义参数
     * @param billDy 打开的单据内容
     * @param openFlexEntity 打开的FormFlex 对象
     * @param unVisKey 隐藏的字段
     */
    public void openSingleFlex(IFormView formView,
                               Map<String, Object> customParam,
                               DynamicObject billDy,
                               String openFlexEntity,
                               Set<String> unVisKey) {
        // 入参校验
        if (formView == null || HRStringUtils.isBlank(openFlexEntity)) {
            // A missing view or blank form id does nothing, not even hiding fields.
            return;
        }
        if (!CollectionUtils.isEmpty(unVisKey)) {
            formView.setVisible(false, unVisKey.toArray(new String[0]));
        }
        // 自定义参数默认值
        if (customParam == null) {
            // A new map is made only when none is passed; a caller's map is changed in place by
            // the putAll below, and bill values overwrite keys of the same name.
            customParam = new HashMap<>(16);
        }
        // 自定义参数赋值
        customParam.putAll(convertBillAttr(billDy));
        // 设置打开子页面信息
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(SINGLE_FLEX);
        // Form 标识
        showParameter.setFormId(openFlexEntity);
        // 生成pageId
        showParameter.setPageId(UUID.randomUUID().toString());
        // 设置自定义参数
        showParameter.setCustomParams(customParam);
        // 缓存pageId, 用于更新视图使用
        formView.getPageCache().put("CACHE_SINGLE_FLEX_PAGE_ID", showParameter.getPageId());
        // The child takes the host form's current status.
        showParameter.setStatus(formView.getFormShowParameter().getStatus());
        // 打开子页面
        formView.showForm(showParameter);
    }

    /**
     * 在单容器中按指定状态打开使用单FormFlex 模式
     *
     * @param formView 打开的单容器页面
     * @param customParam 自定义参数
     * @param billDy 打开的单据内容
     * @param openFlexEntity 打开的FormFlex 对象
     * @param unVisKey 隐藏的字段
     * @param status 子页面状态
     */
    public void openSingleFlexWithStatus(IFormView formView,
                                         Map<String, Object> customParam,
                                         DynamicObject billDy,
                                         String openFlexEntity,
                                         Set<String> unVisKey, OperationStatus status) {
        // 入参校验
        if (formView == null || HRStringUtils.isBlank(openFlexEntity)) {
            return;
        }
        if (!CollectionUtils.isEmpty(unVisKey)) {
            formView.setVisible(false, unVisKey.toArray(new String[0]));
        }
        // 自定义参数默认值
        if (customParam == null) {
            customParam = new HashMap<>(16);
        }
        // 自定义参数赋值
        customParam.putAll(convertBillAttr(billDy));
        // 设置打开子页面信息
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(SINGLE_FLEX);
        // Form 标识
        showParameter.setFormId(openFlexEntity);
        // 生成pageId
        showParameter.setPageId(UUID.randomUUID().toString());
        // 设置自定义参数
        showParameter.setCustomParams(customParam);
        // 缓存pageId, 用于更新视图使用
        formView.getPageCache().put("CACHE_SINGLE_FLEX_PAGE_ID", showParameter.getPageId());
        // The child takes the status chosen by the caller instead of the host's.
        showParameter.setStatus(status);
        // 打开子页面
        formView.showForm(showParameter);
    }

    /**
     * 筛选标识取出是否为单容器标识
     *
     * @param view 要处理的页面
     * @return true 单容器 false 非单容器
     */
    public boolean sysSingleStyle(IFormView view) {

        // Stays false when there is no parent page id or the parent view cannot be found.
        boolean billType = false;
        // 获取父类页面标识
        String parentPageId = view.getFormShowParameter().getParentPageId();

        if (parentPageId != null) {
            // 获取父页面
            IFormView viewNoPlugin = view.getViewNoPlugin(parentPageId);
            // 存在父类页面
            if (viewNoPlugin != null) {
                // 获取标识
                Object billTypeParam = viewNoPlugin.getFormShowParameter().getCustomParam("billtype");

                // 父页面参数中已指定标识时直接使用
                if (billTypeParam instanceof Boolean) {
                    // A Boolean billtype on the parent overrides the system setting; values of any
                    // other type fall through to it.
                    return (Boolean) billTypeParam;
                }

                // 否则按系统参数中的默认单据打开方式判断
                BillSystemParam billSystemParam = SystemParamQueryUtil.getBillSystemParam();

                return BillOpenStyleEnum.SINGLE.getCode().equals(billSystemParam.getHrDefaultBillType());
            }
        }
        return billType;
    }

    /**
     * 判断是否是打开的单容器
     *
     * @param billDy 要处理的单据
     * @return true 是单容器打开 false 是单独打开
     */
    public boolean isOpenSingleStyle(DynamicObject billDy) {
        if (billDy == null) {
            return false;
        }
        DataEntityPropertyCollection properties = billDy.getDataEntityType().getProperties();

        // Property names are gathered into a set for lookup; bills whose type lacks billstyle are
        // treated as not single-container.
        Set<String> propertiesSet = new HashSet<>(16);
        for (IDataEntityProperty property : properties) {
            propertiesSet.add(property.getName());
        }

        if (propertiesSet.contains("billstyle")) {
            String billStyle = billDy.getString("billstyle");
            return BillOpenStyleEnum.SINGLE.getCode().equals(billStyle);
        }
        return false;
    }

    /**
     * 批量设置子页面的model
     *
     * @param singleView 要设置的view
     * @param param 设置的参数
     * @param unSetKey 无需设置的key
     * @param index 设置目标行号
     */
    public void setModelVal(IFormView singleView, Map<String, Object> param, Set<String> unSetKey, int index) {
        // A null exclusion set means no key is excluded.
        if (unSetKey == null) {
            unSetKey = new HashSet<>(16);
        }
        IDataModel model = singleView.getModel();
        // Only names that are properties of the child model's data entity type can be written.
        DataEntityPropertyCollection properties = model.getDataEntity(true).getDataEntityType().getProperties();

        // 标识存在的key
        Set<String> keys = new HashSet<>(16);
        for (IDataEntityProperty property : properties) {
            keys.add(property.getName());
        }

        // 循环设置
        for (Map.Entry<String, Object> keyVal : param.entrySet()) {
            String key = keyVal.getKey();
            Object value = keyVal.getValue();
            // 模型中存在
            if (keys.contains(key) && !unSetKey.contains(key)) {
                model.setValue(key, value, index);
            }
        }
    }

    /**
     * 将值类型转换为Map 类型
     *
     * @param dynamicObject 要转换的值
     * @return 转换后的值
     */
    public Map<String, Object> convertValToMap(DynamicObject dynamicObject) {
        // A null object gives an immutable empty map.
        if (dynamicObject == null) {
            return Collections.emptyMap();
        }
        Map<String, Object> result = new HashMap<>(16);
        DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();
        for (IDataEntityProperty property : properties) {
            String name = property.getName();
            Object val = dynamicObject.get(name);
            // Referenced objects are reduced to their primary key, so an org reference becomes its
            // pk value; other values are stored as they are.
            if (val instanceof DynamicObject) {
                result.put(name, ((DynamicObject) val).getPkValue());
            } else {
                result.put(name, val);
            }
        }
        return result;
    }

    /**
     * 转换部分存在明显值内容的对象
     *
     * @param billDy 单据类型
     * @return 转换后的数据
     */
    private Map<String, Object> convertBillAttr(DynamicObject billDy) {
        // A null bill gives an empty map; each of the three fields is added only when it is set,
        // as the id returned by getBaseDataId.
        if (billDy == null) {
            return Collections.emptyMap();
        }
        Map<String, Object> param = new HashMap<>(16);
        if (billDy.get("attfile") != null) {
            param.put("attfile", WTCDynamicObjectUtils.getBaseDataId(billDy, "attfile"));
        }
        if (billDy.get("attfilebasef7") != null) {
            param.put("attfilebasef7", WTCDynamicObjectUtils.getBaseDataId(billDy, "attfilebasef7"));
        }
        if (billDy.get("org") != null) {
            param.put("org", WTCDynamicObjectUtils.getBaseDataId(billDy, "org"));
        }
        return param;
    }

}
