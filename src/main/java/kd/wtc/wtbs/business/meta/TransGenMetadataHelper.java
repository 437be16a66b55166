/*
 * Maps platform entity property types to the generator's own field-type codes and default field
 * rules, and supplies helpers that edit designer metadata held as nested maps. inferPropertyType
 * walks an ordered handler table that the static block fills once; each handler picks a type code
 * and calls addFieldRule through small build methods, so every rule default lives in one place.
 * The map helpers read and change the "Items" lists under "formmeta" and "entitymeta" in place.
 * computeFieldHandleTypes compares the requested fields with the keys collected from those lists
 * to decide between add, update and delete. Other methods resolve form ids, load the base
 * template, and derive extension numbers and table names.
 */
package kd.wtc.wtbs.business.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.AddressProp;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BaseUnitqtyProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ColorPickerProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.IconProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PeriodProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.entity.property.PrivacyProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.StepperProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.meta.MetadataGenResult;
import kd.wtc.wtbs.common.meta.enums.NodeHandleTypeEnum;
import kd.wtc.wtbs.common.meta.enums.WtbsBosFieldTypeEnum;
import kd.wtc.wtbs.common.meta.vo.BaseParam;
import kd.wtc.wtbs.common.meta.vo.FieldParam;
import kd.wtc.wtbs.common.meta.vo.FieldRule;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WtcIsvHelper;

/**
 * 智能开发生成元数据帮助类
 * 包含智能开发生成元数据所需的多项工具方法
 */
public class TransGenMetadataHelper {

    /**
     * Shared by the lookup methods, which log and return null instead of throwing, so their
     * warnings are the only record of why a lookup came back empty.
     */
    private static final Log LOGGER = LogFactory.getLog(TransGenMetadataHelper.class);

    // ==================== 常量 ====================

    private static final int TABLE_NAME_MAX_LEN = 25;

    /** 数值类型集合（默认 precision=23, scale=10, enableNull=true, zeroShow=true） */
    private static final Set<WtbsBosFieldTypeEnum> NUMERIC_FIELD_TYPES = EnumSet.of(
            WtbsBosFieldTypeEnum.DECIMAL,
            WtbsBosFieldTypeEnum.AMOUNT,
            WtbsBosFieldTypeEnum.PRICE,
            WtbsBosFieldTypeEnum.QTY,
            WtbsBosFieldTypeEnum.EXCHANGE_RATE,
            WtbsBosFieldTypeEnum.BASE_UNIT_QTY);

    /** 整数类型集合（precision=23） */
    private static final Set<WtbsBosFieldTypeEnum> INTEGER_FIELD_TYPES = EnumSet.of(
            WtbsBosFieldTypeEnum.BIG_INT,
            WtbsBosFieldTypeEnum.INTEGER,
            WtbsBosFieldTypeEnum.LONG,
            WtbsBosFieldTypeEnum.STEPPER,
            WtbsBosFieldTypeEnum.PRINT_COUNT);

    /** 文本类型集合（maxLength 不小于 255, minLength=0） */
    private static final Set<WtbsBosFieldTypeEnum> TEXT_FIELD_TYPES = EnumSet.of(
            WtbsBosFieldTypeEnum.TEXT,
            WtbsBosFieldTypeEnum.VARCHAR,
            WtbsBosFieldTypeEnum.LARGE_TEXT,
            WtbsBosFieldTypeEnum.MULI_LANG_TEXT);

    // ==================== 字段规则 ====================

    public static FieldRule addFieldRule(String type, Integer scale, String suffix, Integer dataLength) {
        // Every rule starts as not mandatory, and nothing in this method ever changes that.
        FieldRule rule = new FieldRule();
        rule.setMustInput(false);
        WtbsBosFieldTypeEnum fieldType = WtbsBosFieldTypeEnum.fromValue(type);

        // An unknown type code still yields a usable rule that carries only the mandatory flag and
        // the optional suffix, so callers never receive null.
        if (fieldType == null) {
            if (WTCStringUtils.isNotEmpty(suffix)) {
                rule.setSuffix(suffix);
            }
            return rule;
        }

        if (NUMERIC_FIELD_TYPES.contains(fieldType)) {
            // A positive scale keeps at least 13 integer digits: scale 2 gives max(15, 23) = 23,
            // and scale 12 gives max(25, 23) = 25. A zero, negative or null scale falls back to 23
            // and 10.
            if (scale != null && scale > 0) {
                rule.setScale(scale);
                rule.setPrecision(Math.max(scale + 13, 23));
            } else {
                rule.setPrecision(23);
                rule.setScale(10);
            }
            // The numeric and integer families both allow empty values and show zero; no other
            // family sets these flags.
            rule.setEnableNull(Boolean.TRUE);
            rule.setZeroShow(Boolean.TRUE);
        } else if (INTEGER_FIELD_TYPES.contains(fieldType)) {
            // Integer types set only the precision; the scale stays at whatever FieldRule defaults
            // to.
            rule.setPrecision(23);
            rule.setEnableNull(Boolean.TRUE);
            rule.setZeroShow(Boolean.TRUE);
        } else if (TEXT_FIELD_TYPES.contains(fieldType)) {
            // The length is raised to 255 but never lowered: 100 becomes 255, 500 stays 500, and
            // null or non-positive input also gives 255.
            if (dataLength != null && dataLength > 0) {
                rule.setMaxLength(dataLength > 255 ? dataLength : 255);
            } else {
                rule.setMaxLength(255);
            }
            rule.setMinLength(0);
        }

        // Types outside all three families, such as dates or basedata, reach this point with only
        // the mandatory flag and the suffix set.
        if (WTCStringUtils.isNotEmpty(suffix)) {
            rule.setSuffix(suffix);
        }
        return rule;
    }

    /**
     * 构建基础参数
     */
    public static BaseParam buildBaseParam(String metadataNumber, String metadataName, String appId, String parentId, String bizUnitId) {
        // Passes the values straight to the builder; nothing is checked or defaulted here.
        return BaseParam.builder()
                .metadataNumber(metadataNumber)
                .metadataName(metadataName)
                .appId(appId)
                .parentId(parentId)
                .bizUnitId(bizUnitId)
                .build();
    }

    // ==================== BOS 属性类型推断 ====================

    /**
     * 推断属性类型的结果
     */
    public static class PropertyTypeResolve {
        /**
         * Code from WtbsBosFieldTypeEnum chosen by the matching handler; it can be shared, as with
         * LARGE_TEXT, which both LargeTextProp and TextAreaProp map to.
         */
        private final String type;
        private final FieldRule fieldRule;
        /**
         * Holds the property's baseEntityId for the three basedata handlers and is null for every
         * other type.
         */
        private final String basedataNumber;

        /**
         * Package-private, so only this helper's build methods create instances.
         */
        PropertyTypeResolve(String type, FieldRule fieldRule, String basedataNumber) {
            this.type = type;
            this.fieldRule = fieldRule;
            this.basedataNumber = basedataNumber;
        }

        public String getType() {
            return type;
        }

        public FieldRule getFieldRule() {
            return fieldRule;
        }

        public String getBasedataNumber() {
            return basedataNumber;
        }
    }

    /**
     * 类型处理器接口：一个函数式接口，将属性实例交给具体处理逻辑，返回类型描述
     */
    @FunctionalInterface
    private interface TypeHandler {
        /**
         * Receives a property already known to be an instance of the registered class, so a
         * handler can cast it without checking.
         */
        PropertyTypeResolve resolve(DynamicProperty dynProp);
    }

    /**
     * 按注册顺序 instanceof 匹配，首次命中即返回。
     * <p>
     * 当一个属性满足多个具体类型（继承关系）时，以第一个注册的分支为准。
     * 注册顺序通过 {@link #register(Class, TypeHandler)} 的调用顺序保证，
     * 请勿随意调整，否则会改变运行时行为。
     */
    private static final Map<Class<?>, TypeHandler> TYPE_HANDLERS =
            new java.util.LinkedHashMap<>(32);

    /**
     * Registering the same class twice replaces its handler but keeps its first position, because
     * LinkedHashMap keeps the order of first insertion.
     */
    private static void register(Class<?> propClass, TypeHandler handler) {
        TYPE_HANDLERS.put(propClass, handler);
    }

    static {
        // ---------- 文本类（含 TextProp 兄弟分支） ----------
        register(TextProp.class,
              dp -> buildTextResult(((TextProp) dp).getMaxLenth()));
        // Two different property classes may share one type code; TextAreaProp below also maps to
        // LARGE_TEXT.
        register(LargeTextProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.LARGE_TEXT.getValue()));
        register(TextAreaProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.LARGE_TEXT.getValue()));
        register(VarcharProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.VARCHAR.getValue()));
        register(MuliLangTextProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.MULI_LANG_TEXT.getValue()));
        // ---------- 数值类 ----------
        register(AmountProp.class,
              dp -> buildNumericResult(WtbsBosFieldTypeEnum.AMOUNT.getValue(), ((AmountProp) dp).getScale()));
        // Amount, price, quantity and decimal pass the property's own scale so that addFieldRule
        // can widen the precision. Exchange rate and base-unit quantity below pass no scale and
        // always get the 23/10 default.
        register(PriceProp.class,
              dp -> buildNumericResult(WtbsBosFieldTypeEnum.PRICE.getValue(), ((PriceProp) dp).getScale()));
        register(QtyProp.class,
              dp -> buildNumericResult(WtbsBosFieldTypeEnum.QTY.getValue(), ((QtyProp) dp).getScale()));
        register(DecimalProp.class,
              dp -> buildNumericResult(WtbsBosFieldTypeEnum.DECIMAL.getValue(), ((DecimalProp) dp).getScale()));
        register(ExchangeRateProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.EXCHANGE_RATE.getValue()));
        register(BaseUnitqtyProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.BASE_UNIT_QTY.getValue()));
        register(BigIntProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.BIG_INT.getValue()));
        register(LongProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.LONG.getValue()));
        register(IntegerProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.INTEGER.getValue()));
        register(StepperProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.STEPPER.getValue()));
        register(PrintCountProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.PRINT_COUNT.getValue()));
        // ---------- 日期时间类 ----------
        register(DateProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.DATE.getValue()));
        register(DateTimeProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.DATE_TIME.getValue()));
        register(TimeProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.TIME.getValue()));
        register(PeriodProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.PERIOD.getValue()));
        // Create and modify stamps are stored as plain DATE_TIME, not as codes of their own.
        register(CreateDateProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.DATE_TIME.getValue()));
        register(ModifyDateProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.DATE_TIME.getValue()));
        // ---------- 下拉框类（含 ComboProp 兄弟分支） ----------
        register(BooleanProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.BOOLEAN.getValue()));
        register(MulComboProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.MUL_COMBO.getValue()));
        register(ComboProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.COMBO.getValue()));
        // ---------- 基础资料类（含特殊 HR 分支） ----------
        register(OrgProp.class, dp -> {
            // The fixed entity id "haos_adminorghrf7" is the only value that switches an org field
            // to the HR admin-org code; any other id, or null, keeps ORG.
            final String baseEntityId = ((OrgProp) dp).getBaseEntityId();
            final String type = "haos_adminorghrf7".equals(baseEntityId)
                    ? WtbsBosFieldTypeEnum.HR_ADMIN_ORG.getValue()
                    : WtbsBosFieldTypeEnum.ORG.getValue();
            return buildBasedataResult(type, baseEntityId);
        });
        // The same check for multi-select references: the literal id gives HR_MUL_ADMIN_ORG, and
        // anything else gives MUL_BASEDATA.
        register(MulBasedataProp.class, dp -> {
            final String baseEntityId = ((MulBasedataProp) dp).getBaseEntityId();
            final String type = "haos_adminorghrf7".equals(baseEntityId)
                    ? WtbsBosFieldTypeEnum.HR_MUL_ADMIN_ORG.getValue()
                    : WtbsBosFieldTypeEnum.MUL_BASEDATA.getValue();
            return buildBasedataResult(type, baseEntityId);
        });
        // Registered after OrgProp and MulBasedataProp, so it handles only properties that neither
        // of those matched; the literal id again maps to HR_ADMIN_ORG.
        register(BasedataProp.class, dp -> {
            final String baseEntityId = ((BasedataProp) dp).getBaseEntityId();
            if ("haos_adminorghrf7".equals(baseEntityId)) {
                return buildBasedataResult(WtbsBosFieldTypeEnum.HR_ADMIN_ORG.getValue(), baseEntityId);
            }
            return buildBasedataResult(WtbsBosFieldTypeEnum.BASEDATA.getValue(), baseEntityId);
        });
        // ---------- 其他类 ----------
        register(AttachmentProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.ATTACHMENT.getValue()));
        register(PictureProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.PICTURE.getValue()));
        register(IconProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.ICON.getValue()));
        register(ColorPickerProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.COLOR_PICKER.getValue()));
        register(CurrencyProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.CURRENCY.getValue()));
        register(AddressProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.ADDRESS.getValue()));
        register(GeoPointProp.class,
              dp -> buildSimpleResult(WtbsBosFieldTypeEnum.GEO_POINT.getValue()));
        // Privacy and flex fields map to their own codes with no extra rule settings, because
        // neither is in a rule family.
        register(PrivacyProp.class,
                dp -> buildSimpleResult(WtbsBosFieldTypeEnum.PRIVACY.getValue()));
        register(FlexProp.class,
                dp -> buildSimpleResult(WtbsBosFieldTypeEnum.FLEX.getValue()));
    }

    /**
     * 根据 BOS DynamicProperty 推断字段类型，分发到注册的处理器。
     */
    public static PropertyTypeResolve inferPropertyType(DynamicProperty dynProp) {
        // Iteration follows registration order and stops at the first class the property is an
        // instance of, so a class registered after one of its supertypes is never reached.
        for (Map.Entry<Class<?>, TypeHandler> entry : TYPE_HANDLERS.entrySet()) {
            if (entry.getKey().isInstance(dynProp)) {
                return entry.getValue().resolve(dynProp);
            }
        }
        // Reached only when no registered class matches; the message takes the property's runtime
        // class name as its single argument.
        throw new KDBizException(ResManager.loadKDString("未识别的BOS属性类型：【{0}】",
                "TransGenMetadataHelper_0", "wtc-wtbs-business", dynProp.getClass().getName()));
    }

    /**
     * Used for every code whose rule needs no input from the property, so the rule comes entirely
     * from the addFieldRule defaults.
     */
    private static PropertyTypeResolve buildSimpleResult(String type) {
        return new PropertyTypeResolve(type, addFieldRule(type, null, null, null), null);
    }

    private static PropertyTypeResolve buildTextResult(Integer dataLength) {
        // The property's maximum length is passed as dataLength, so a TextProp of length 100 still
        // ends up with maxLength 255.
        return new PropertyTypeResolve(WtbsBosFieldTypeEnum.TEXT.getValue(),
                addFieldRule(WtbsBosFieldTypeEnum.TEXT.getValue(), null, null, dataLength), null);
    }

    private static PropertyTypeResolve buildNumericResult(String type, Integer scale) {
        return new PropertyTypeResolve(type, addFieldRule(type, scale, null, null), null);
    }

    private static PropertyTypeResolve buildBasedataResult(String type, String baseEntityId) {
        // baseEntityId is carried unchanged into basedataNumber; the rule itself holds no
        // reference information.
        return new PropertyTypeResolve(type, addFieldRule(type, null, null, null), baseEntityId);
    }

    // ==================== 结果构建 ====================

    /**
     * 构建失败结果并记录错误消息
     */
    public static MetadataGenResult failResult(String msg) {
        // Starts from the error-state result and appends the single message as given, even when it
        // is null or empty.
        MetadataGenResult result = MetadataGenResult.error();
        result.getMsgList().add(msg);
        return result;
    }

    // ==================== 扩展编码 ====================

    /**
     * 自动拼接扩展编码
     */
    public static String autoExtendedNumber(String number) {
        // For example, with ISV id "abc", "MyForm" becomes "abc_myform_ext". "ABC_MyForm" is first
        // lowercased to "abc_myform", already has the prefix, and also becomes "abc_myform_ext".
        String isv = WtcIsvHelper.getIsvId();
        number = number.toLowerCase(java.util.Locale.ENGLISH);
        // No prefix is added when the ISV id is empty or equals the fixed literal, ignoring case;
        // "_ext" is still appended in every case.
        if (!"kingdee".equalsIgnoreCase(isv) && WTCStringUtils.isNotEmpty(isv)
                && !number.startsWith(isv.toLowerCase() + "_")) {
            number = isv.toLowerCase() + "_" + number;
        }
        return number + "_ext";
    }

    // ==================== Items 工具方法 ====================

    /**
     * 安全获取 Items 子列表
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getItemsList(Object metaObj) {
        // Null or non-map input returns null rather than an empty list, so callers must check for
        // null.
        if (!(metaObj instanceof Map)) {
            return null;
        }
        Map<String, Object> metaMap = (Map<String, Object>) metaObj;
        Object items = metaMap.get("Items");
        if (items instanceof List) {
            // Returns the list stored in the map itself, not a copy, which is why removeItemsByKey
            // and updateNodeByKey change the metadata in place. The elements are cast unchecked
            // and are only assumed to be maps.
            return (List<Map<String, Object>>) items;
        }
        return null;
    }

    /**
     * 从 entitymeta 中查找根实体节点（Items[0]）
     */
    public static Map<String, Object> findRootEntityNode(Map<String, Object> dynamicMap) {
        // Takes the first entitymeta item as the root; returns null when entitymeta is absent, is
        // not a map, or has no items.
        List<Map<String, Object>> entityItems = getItemsList(dynamicMap.get("entitymeta"));
        if (entityItems != null && !entityItems.isEmpty()) {
            return entityItems.get(0);
        }
        return null;
    }

    // ==================== 基础资料引用工具 ====================

    /**
     * 将 baseEntityNumber（表单标识）解析为 baseEntityId（表单ID）。
     *
     * @param entityNumber 表单标识
     * @return 目标表单 ID；为空或查询失败时返回 null
     */
    public static String resolveBaseEntityId(String entityNumber) {
        // Null and empty numbers return before any lookup.
        if (WTCStringUtils.isEmpty(entityNumber)) {
            return null;
        }
        try {
            // Not-found and a failed lookup both end as null, so callers can tell them apart only
            // from the warning logged below.
            String id = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form);
            if (WTCStringUtils.isNotEmpty(id)) {
                LOGGER.info("[MetaGen] resolved baseEntityNumber='{}' -> baseEntityId='{}'",
                        entityNumber, id);
                return id;
            }
            // A lookup that returns an empty id is treated the same as a missing form.
            LOGGER.warn("[MetaGen] resolveBaseEntityId: MetadataDao.getIdByNumber returned empty for '{}'",
                    entityNumber);
            return null;
        } catch (Exception ex) {
            LOGGER.warn("[MetaGen] resolveBaseEntityId failed for '{}': {}",
                    entityNumber, ex.getMessage());
            return null;
        }
    }

    /**
     * 将 refPropNames 构造成只含 {@code Name} 字段的 LinkedHashMap 列表结构，空名称会被跳过。
     *
     * @param refPropNames 引用属性名列表，空/null 返回 null
     * @return 规整后的 {@code List<Map<String, Object>>}；空输入返回 null
     */
    public static List<Map<String, Object>> buildRefProps(List<String> refPropNames) {
        // For example, ["a", "", null, "b"] gives [{Name=a}, {Name=b}]; a list of only empty names
        // gives null, the same as empty input.
        if (refPropNames == null || refPropNames.isEmpty()) {
            return null;
        }
        List<Map<String, Object>> result = new ArrayList<>(refPropNames.size());
        for (String propName : refPropNames) {
            if (WTCStringUtils.isEmpty(propName)) {
                continue;
            }
            // A fresh map is built for each entry, with "Name" as its only key.
            Map<String, Object> entry = new LinkedHashMap<>(2);
            entry.put("Name", propName);
            result.add(entry);
        }
        return result.isEmpty() ? null : result;
    }

    // ==================== 引导模板 ====================

    /**
     * 读取引导模板元数据。模板 ID 通过模板编码从 MetadataDao 查询取得。
     *
     * @return 模板的完整 metadataMap；模板不可用时返回 null
     */
    public static Map<String, Object> loadBaseTemplateMetadata() {
        // The template is looked up by its form number on every call; nothing is cached here.
        final String BASE_TEMPLATE_NUMBER = "hrdbs_metabasetpl";
        try {
            String templateId = MetadataDao.getIdByNumber(BASE_TEMPLATE_NUMBER, MetaCategory.Form);
            if (WTCStringUtils.isEmpty(templateId)) {
                LOGGER.warn("[MetaGen] base template number '{}' not found in MetadataDao",
                        BASE_TEMPLATE_NUMBER);
                return null;
            }
            // Designer metadata is loaded in the current request's language, so a RequestContext
            // must be set on the calling thread.
            String lang = RequestContext.get().getLang().toString();
            Map<String, Object> tplMeta = MetadataDao.loadDesignerMetadata(templateId, lang);
            // An empty map is treated the same as null, so callers never receive an empty
            // template.
            if (tplMeta == null || tplMeta.isEmpty()) {
                LOGGER.warn("[MetaGen] loadDesignerMetadata returned null/empty for id={}", templateId);
                return null;
            }
            LOGGER.info("[MetaGen] loaded base template metadata from '{}', id={}",
                    BASE_TEMPLATE_NUMBER, templateId);
            return tplMeta;
        } catch (Exception e) {
            // Any failure, including a missing request context, is logged with its stack trace and
            // turned into null.
            LOGGER.warn("[MetaGen] failed to load base template metadata: {}", e.getMessage(), e);
            return null;
        }
    }

    // ==================== Handle 逻辑 ====================

    /**
     * 计算字段操作类型映射
     *
     * @param fieldParamList     字段参数列表
     * @param existingFieldKeys  已存在的字段 Key 集合
     * @return 字段 number -> 操作类型的映射
     */
    public static Map<String, NodeHandleTypeEnum> computeFieldHandleTypes(
            List<FieldParam> fieldParamList, Set<String> existingFieldKeys) {
        // LinkedHashMap keeps the input order, so callers can process fields in the order they
        // were given.
        Map<String, NodeHandleTypeEnum> result = new LinkedHashMap<>();
        for (FieldParam fp : fieldParamList) {
            String number = fp.getNumber();
            // Delete is checked before ignore, so a field flagged as both is treated as a delete.
            // A delete for a key that does not exist maps to null, meaning no action, as an
            // ignored field does.
            if (fp.isDelete()) {
                result.put(number, existingFieldKeys.contains(number) ? NodeHandleTypeEnum.DELETE : null);
            } else if (fp.isIgnore()) {
                result.put(number, null);
            } else if (existingFieldKeys.contains(number)) {
                // For example, with existing keys {name}, unflagged fields name and age give
                // name=UPDATE and age=ADD. A repeated number overwrites the earlier decision but
                // keeps the first position.
                result.put(number, NodeHandleTypeEnum.UPDATE);
            } else {
                result.put(number, NodeHandleTypeEnum.ADD);
            }
        }
        return result;
    }

    /**
     * 收集模板中已存在的字段 Key 集合（formmeta + entitymeta）
     */
    public static Set<String> collectExistingFieldKeys(Map<String, Object> metadataMap) {
        // Keys from formmeta and entitymeta share one set, so a key present in either counts as
        // existing; only the top-level Items are read, not nested children.
        Set<String> keys = new HashSet<>();
        List<Map<String, Object>> formItems = getItemsList(metadataMap.get("formmeta"));
        if (formItems != null) {
            for (Map<String, Object> item : formItems) {
                Object key = item.get("Key");
                if (key != null) keys.add(key.toString());
            }
        }
        List<Map<String, Object>> entityItems = getItemsList(metadataMap.get("entitymeta"));
        if (entityItems != null) {
            for (Map<String, Object> item : entityItems) {
                Object key = item.get("Key");
                if (key != null) keys.add(key.toString());
            }
        }
        return keys;
    }

    // ==================== JSON 操作 ====================

    /**
     * 从 Items 列表中移除指定 Key 的节点（仅当前层级）
     */
    public static void removeItemsByKey(List<Map<String, Object>> items, Set<String> keys) {
        // Acts only on the given list; matching nodes nested inside other items are left in place.
        if (items == null) return;
        // Nodes without a Key are always kept; each Key is compared by its string form.
        items.removeIf(item -> {
            Object key = item.get("Key");
            return key != null && keys.contains(key.toString());
        });
    }

    /**
     * 更新模板中指定 Key 节点的 Name 和 Index
     */
    public static void updateNodeByKey(List<Map<String, Object>> items, String key, String name, int index) {
        if (items == null) return;
        for (Map<String, Object> item : items) {
            Object itemKey = item.get("Key");
            // Compares the raw Key object, unlike removeItemsByKey, which compares strings, so a
            // Key that is not a String never matches here.
            if (!key.equals(itemKey)) continue;
            // A null name leaves the existing Name untouched, while Index is always overwritten.
            // Only the first matching node changes, and a key that is absent is silently ignored.
            if (name != null) item.put("Name", name);
            item.put("Index", index);
            return;
        }
    }

    // ==================== 表名相关 ====================

    /**
     * 元数据生成表名相关信息
     */
    public static class TableInfo {
        /**
         * Shared instance returned when table names are not generated; both of its fields are
         * null.
         */
        public static final TableInfo EMPTY = new TableInfo(null, null);

        private final String tableName;
        /**
         * Passed through unchanged from the caller; this class neither reads nor copies it.
         */
        private final Set<String> suffixes;

        public TableInfo(String tableName, Set<String> suffixes) {
            this.tableName = tableName;
            this.suffixes = suffixes;
        }

        public String getTableName() {
            return tableName;
        }

        public Set<String> getSuffixes() {
            return suffixes;
        }
    }

    /**
     * 构建表名信息
     */
    public static TableInfo buildTableInfo(BaseParam baseParam, Set<String> suffixes) {
        // Without auto-generation, the suffixes argument is dropped and EMPTY is returned.
        if (!baseParam.isAutoGenTableName()) {
            return TableInfo.EMPTY;
        }
        String tableName = baseParam.getTableName();
        // An explicit table name wins; only an empty one is derived from the ISV table prefix plus
        // the metadata number.
        if (WTCStringUtils.isEmpty(tableName)) {
            String metadataNumber = baseParam.getMetadataNumber();
            tableName = WtcIsvHelper.getTablePrefix() + metadataNumber;
        }
        // The 25-character limit includes the prefix: a 4-character prefix plus a 22-character
        // number gives 26 and throws. Blank names skip the check and are returned as they are.
        if (HRStringUtils.isNotBlank(tableName) && tableName.length() > TABLE_NAME_MAX_LEN) {
            LOGGER.warn("[MetaGen] table name over length limit: {}", tableName);
            throw new KDBizException(
                    ResManager.loadKDString("表名超过长度：【{0}】。", "TransGenMetadataHelper_1", "wtc-wtbs-business",
                            tableName));
        }
        return new TableInfo(tableName, suffixes);
    }

    // ==================== 其他工具方法 ====================

    /**
     * 从 formmeta Items 中找出所有 parentNumbers 对应的 Id
     *
     * @param formItems     formmeta Items 列表
     * @param parentNumbers 需要查找的分录号集合
     * @return parentNumber -> Id 的映射；找不到的 key 不在返回 map 中
     */
    public static Map<String, String> resolveParentIds(
            List<Map<String, Object>> formItems, Set<String> parentNumbers) {
        // Each Key is matched by its string form; a matching item without an Id is skipped and
        // counts as unresolved.
        Map<String, String> result = new HashMap<>(parentNumbers.size());
        for (Map<String, Object> item : formItems) {
            Object key = item.get("Key");
            if (key == null || !parentNumbers.contains(key.toString())) continue;
            Object id = item.get("Id");
            if (id != null) result.put(key.toString(), id.toString());
            // Scanning stops once every requested number has an id; if a Key occurs twice before
            // that point, the later Id overwrites the earlier one.
            if (result.size() == parentNumbers.size()) break;
        }
        // Missing numbers only produce a warning, so callers must check the returned map for
        // absent keys.
        if (result.size() < parentNumbers.size()) {
            LOGGER.warn("[MetaGen] resolveParentIds: some parentNumbers not found. "
                    + "needed={}, resolved={}", parentNumbers, result.keySet());
        }
        return result;
    }

}
