/*
 * Builds an AccessDto describing a set of conditions in which every listed scene field must be
 * non-null, joined by either and or or. createAccessDto splits the comma-separated input and
 * passes the parts to createConditionDtos. That method maps each part to a scene field config id,
 * either through defaultKeys or by numeric parsing. It then loads those configs in one query and
 * turns each loaded record into a ConditionDto named T01, T02 and so on. createAccessDto then
 * builds the expression list and expression string from those names, so both follow the order of
 * the loaded records.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.daterange.access.ExpressType;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

import org.apache.commons.lang.math.NumberUtils;

/**
 * <p>审批单抽取人员信息工具类</p>
 */
public class BillPersonInfoRetrievalUtil {

    /**
     * Shared by all instances; the single batch load in createConditionDtos goes through it.
     */
    private static final HRBaseServiceHelper PAGE_WTBD_SCENEFIELDCFG_HELPER = new HRBaseServiceHelper("wtbd_scenefieldcfg");

    /**
     * 存储五大默认条件(通过是否为nil来判断是否需要根据id查找场景字段，否则使用默认值)
     */
    public final Map<String, Long> defaultKeys = new NullableConcurrentHashMap<>(5);
    {
        // Filled for each new instance by this initializer; an input part that equals one of these
        // keys uses the mapped id instead of being parsed as a number.
        defaultKeys.put("hrpi_pernontspro.marriageregistdate",1800047119101350912L);
        defaultKeys.put("hrpi_pernontspro.beginservicedate",1827472773874839552L);
        defaultKeys.put("hrpi_fertilityinfo.procreatmode",1800059372273946624L);
        defaultKeys.put("hrpi_fertilityinfo.childrennumber",1800059470915589120L);
        defaultKeys.put("hrpi_fertilityinfo.birthday",1800059615736517632L);
    }

    /**
     * 生成总条件类信息
     *
     * @param condition 条件所在场景字段id或默认条件键，以逗号分隔
     * @param exp 判断条件，"A"为and，其他为or
     *
     * @return 总条件类信息
     */
    protected AccessDto createAccessDto(String condition, String exp) {

        AccessDto accessDto = new AccessDto();

        // 设置conditionExpressType：condition间采用的是哪一种条件表达方式
        String conditionExpressType = WTCStringUtils.equals("A", exp) ? "0" : "1";

        // With exp "A" the type is "0" and the joiner " and "; any other exp gives "1" and " or ",
        // so three conditions yield "T01 and T02 and T03" or "T01 or T02 or T03".
        String conditionExpLogical = WTCStringUtils.equals("A", exp) ? " and " : " or ";

        accessDto.setConditionExpressType(conditionExpressType);

        // A null condition throws NullPointerException here; parts are matched against defaultKeys
        // exactly as split, with no trimming.
        String[] splitConditions = condition.split(",");

        // 每个scenefieldcfg所对应的类信息
        List<ConditionDto> conditionList = createConditionDtos(splitConditions);
        accessDto.setConditionList(conditionList);

        // 生成conditionExpressList
        List<String> names = WTCCollections.modifiableList(new String[0]);
        List<ExpressType> conditionExpList = WTCCollections.modifiableList(new ExpressType[0]);
        // Iterates the list just set, so one ExpressType is created per loaded config, each
        // carrying the same logical joiner.
        for(ConditionDto conditionDto : accessDto.getConditionList()){
            String name = conditionDto.getName();
            ExpressType conditionExp = new ExpressType();
            conditionExp.setName(name);
            conditionExp.setLogical(conditionExpLogical);
            conditionExpList.add(conditionExp);
            names.add(name);
        }
        accessDto.setConditionExpressList(conditionExpList);

        // 生成conditionExpressStr
        String conditionExpressStr = String.join(conditionExpLogical, names);
        accessDto.setConditionExpressStr(conditionExpressStr);

        return accessDto;
    }

    /**
     * 生成ConditionDto列表
     *
     * @param splitConditions 条件所在的scenefieldcfg的id或默认条件键
     *
     * @return ConditionDto列表
     */
    protected List<ConditionDto> createConditionDtos(String[] splitConditions) {
        List<ConditionDto> conditionDtos = WTCCollections.modifiableList(new ConditionDto[0]);
        List<String> names = WTCCollections.modifiableList(new String[0]);
        List<Long> retrievalItemIds = new ArrayList<>();
        // 设置各个condition
        for (int i = 0; i < splitConditions.length; i++) {
            String splitedCondition = splitConditions[i];
            // 优先取默认条件对应的场景字段id，否则按数字id解析
            Long retrievalItemId = defaultKeys.get(splitedCondition);
            // A part that is neither a default key nor numeric adds no id, but it still gets a
            // name below.
            if (retrievalItemId == null && NumberUtils.isNumber(splitedCondition)) {
                retrievalItemId = Long.parseLong(splitedCondition);
            }
            if (retrievalItemId != null) {
                retrievalItemIds.add(retrievalItemId);
            }
            // Names come from the input position: i=0 gives "T01" and i=10 gives "T11".
            names.add(i < 9 ? "T0".concat(String.valueOf(i + 1)) : "T".concat(String.valueOf(i + 1)));
        }

        // One query loads every config whose id is in the collected list; a repeated id in the
        // input still matches a single record.
        DynamicObject[] sceneFieldCfgs = PAGE_WTBD_SCENEFIELDCFG_HELPER.loadDynamicObjectArray(new QFilter[]{
                new QFilter("id", "in", retrievalItemIds)});

        // The counter follows loaded records, not input positions, so the n-th loaded config
        // receives the n-th generated name and index n.
        int i = 0;
        for (DynamicObject retrievalItem : sceneFieldCfgs) {
            ConditionDto conditionDto = new ConditionDto();
            conditionDto.setIndex(i);
            conditionDto.setName(names.get(i));
            conditionDto.setParamType(retrievalItem.getString("type"));
            conditionDto.setTarget(String.valueOf(false));
            // Every condition only tests that the field is not null; type, unique code, retrieval
            // way and id are copied from the loaded config, with the id stored as a string in
            // param.
            conditionDto.setOperators("is_not_null");
            conditionDto.setValueType("2");
            conditionDto.setValueDataType(retrievalItem.getString("type"));
            conditionDto.setObjectId("");
            conditionDto.setObjectNumber("");
            conditionDto.setUniqueCode(retrievalItem.getString("uniquecode"));
            conditionDto.setRetrievalWay(retrievalItem.getString("way"));
            conditionDto.setParam(String.valueOf(retrievalItem.getLong("id")));
            conditionDtos.add(conditionDto);
            i++;
        }

        return conditionDtos;
    }

}
