/*
 * Gathers administrative-org data for rule conditions. It finds entity fields typed as the
 * admin-org reference and picks conditions whose operator includes the "is or is sub" value. It
 * then turns the bo ids named in those conditions, plus the caller's target bo ids, into a
 * per-date map of bo id to long number. The public getAdminOrgInfo first merges all params that
 * share an effect date, so the private overload queries WTCOrgQuerySupport once per date. The
 * service holds no state and is reached through a lazy holder singleton.
 */
package kd.wtc.wtbs.business.rulecondition;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.daterange.access.RuleMatchAdminOrgParam;
import kd.wtc.wtbs.business.org.WTCOrgQuerySupport;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 规则条件行政组织服务
 */
public class RuleConditionAdminOrgService {

    /**
     * Private so that getInstance is the only way to obtain the service.
     */
    private RuleConditionAdminOrgService() {
    }

    public static RuleConditionAdminOrgService getInstance() {
        return RuleConditionAdminOrgService.Instance.INSTANCE;
    }

    /**
     * The holder class is initialised only on the first getInstance call, so the instance is built
     * lazily and the JVM's class initialisation ensures a single instance without locking.
     */
    private static class Instance {
        private static RuleConditionAdminOrgService INSTANCE =
                new RuleConditionAdminOrgService();
    }

    /**
     * 获取指定对象属于行政组织的key值
     *
     * @param dynamicObject
     * @return key
     */
    public Set<String> getFieldBelongsAdminOrg(DynamicObject dynamicObject) {

        // A null object yields an immutable empty set, so callers must not add to the result.
        if (dynamicObject == null) {
            return Collections.emptySet();
        }

        // 拿到指定对象的key值
        Set<String> keys = new HashSet<>(16);
        // Only the top-level properties of the entity are scanned; properties inside nested
        // entries are not visited.
        IDataEntityType mainEntityType = dynamicObject.getDataEntityType();
        for (IDataEntityProperty property : mainEntityType.getProperties()) {
            if (property instanceof DynamicComplexProperty) {
                DynamicComplexProperty complexProperty = (DynamicComplexProperty) property;
                if (complexProperty == null || complexProperty.getComplexType() == null) {
                    continue;
                }
                String name = ((DynamicComplexProperty) property).getComplexType().getName();
                // Matching is on the complex type's name but the key stored is the property's own
                // name; for example, a property "org" whose type is haos_adminorghrf7 adds "org".
                if (WTCStringUtils.equals(name, "haos_adminorghrf7")) {
                    keys.add(complexProperty.getName());
                }
            }
        }

        return keys;
    }

    /**
     * 获取包含下级的行政组织key
     *
     * @param accessDtos
     * @return key
     */
    public List<String> getContainsSubOrgKey(List<AccessDto> accessDtos) {

        // Null or empty input returns an immutable empty list.
        if (WTCCollections.isEmpty(accessDtos)) {
            return Collections.emptyList();
        }

        // Keys are not de-duplicated, so two conditions on the same param add it twice.
        List<String> adminOrgKey = new ArrayList<>(10);

        for (AccessDto accessDto : accessDtos) {

            List<ConditionDto> conditionList = accessDto.getConditionList();
            if (WTCCollections.isEmpty(conditionList)) {
                continue;
            }

            for (ConditionDto conditionDto : conditionList) {

                if (containsSubOrg(conditionDto)) {
                    String param = conditionDto.getParam();
                    if (HRStringUtils.isNotEmpty(param)) {
                        adminOrgKey.add(param);
                    }
                }

            }
        }

        return adminOrgKey;
    }

    /**
     * 是否包含下级：操作符为‘是或是的下级’
     *
     * @param conditionDto 条件数据
     * @return true表示包含
     */
    public boolean containsSubOrg(ConditionDto conditionDto) {

        // conditionDto must be non-null. The test is a substring check, so an operator string that
        // holds several operators matches if any part contains the value.
        String operators = conditionDto.getOperators();
        if ( HRStringUtils.isNotEmpty(operators)
                && operators.contains(RuleOperatorEnum.IS_OR_IS_SUB.getValue())) {
            return true;
        }

        return false;
    }

    /**
     * 将key值编码转为key值Id
     *
     * @param numberKey
     * @return idkey
     */
    public String convertNumberToIdKey(String numberKey) {
        // Example: "org.number" keeps everything up to and including the last dot ("org.") and
        // appends "id", giving "org.id"; "a.b.number" gives "a.b.id". Any key without the
        // ".number" ending, including plain "number", returns an empty string.
        if(HRStringUtils.isEmpty(numberKey)){
            return "";
        }
        if (numberKey.endsWith(".number")) {
            return numberKey.substring(0, numberKey.lastIndexOf(".") + 1) + "id";
        }
        return "";

    }

    /**
     * 获取各日期下需要查询的行政组织的长编码
     *
     * @param ruleMatchAdminOrgParams
     * @return 日期 -> (行政组织boid -> 长编码)
     */
    public Map<LocalDate, Map<Long, String>> getAdminOrgInfo(List<RuleMatchAdminOrgParam> ruleMatchAdminOrgParams) {
        if (WTCCollections.isEmpty(ruleMatchAdminOrgParams)) {
            return Collections.emptyMap();
        }
        //去查询各个日期相同的数据
        Map<LocalDate, Set<Long>> queryAdminOrg = new HashMap<>(16);

        for (RuleMatchAdminOrgParam ruleMatchAdminOrgParam : ruleMatchAdminOrgParams) {
            LocalDate localDate = ruleMatchAdminOrgParam.getEffectDate();
            Set<Long> dtoAdminOrg = analysisAccessDtoSubAdminOrg(ruleMatchAdminOrgParam.getAccessDtoList());
            Set<Long> targetAdminOrgBoIds = ruleMatchAdminOrgParam.getTargetAdminOrgBoIds();
            // Params sharing an effect date add to one set, so each date is queried only once. A
            // null date is still stored here as a key and is skipped later by the private
            // overload.
            Set<Long> adminOrgSet = queryAdminOrg.computeIfAbsent(localDate, val -> new HashSet<>(16));

            if (WTCCollections.isNotEmpty(dtoAdminOrg)) {
                adminOrgSet.addAll(dtoAdminOrg);
            }
            if (WTCCollections.isNotEmpty(targetAdminOrgBoIds)) {
                adminOrgSet.addAll(targetAdminOrgBoIds);
            }
            // The set from computeIfAbsent is already in the map, so this put only stores the same
            // set again.
            queryAdminOrg.put(localDate, adminOrgSet);
        }

        return getAdminOrgInfo(queryAdminOrg);

    }


    /**
     * 拿到规则条件中包含下级的行政组织数据
     *
     * @param accessDto
     * @return adminOrgBoIds
     */
    private Set<Long> analysisAccessDtoSubAdminOrg(List<AccessDto> accessDto) {
        // Collects the bo ids written into every condition that uses the same operator test as
        // containsSubOrg, across all AccessDto entries.
        if (WTCCollections.isEmpty(accessDto)) {
            return Collections.emptySet();
        }
        // 单独分析规则条件
        Set<Long> dateAndAdminOrgIds = new HashSet<>(16);

        List<ConditionDto> conditionDtos = new ArrayList<>(10);

        for (AccessDto dto : accessDto) {
            if (WTCCollections.isNotEmpty(dto.getConditionList())) {
                conditionDtos.addAll(dto.getConditionList());
            }
        }

        for (ConditionDto conditionDto : conditionDtos) {
            String operators = conditionDto.getOperators();
            if ( HRStringUtils.isNotEmpty(operators)
                    && operators.contains(RuleOperatorEnum.IS_OR_IS_SUB.getValue())) {
                // When the condition carries no id set, the comma-separated objectId string is
                // split instead.
                Set<String> objectIdList = conditionDto.getObjectIdList();
                if (WTCCollections.isEmpty(objectIdList)) {
                    objectIdList = RuleConditionResultMatchService.convertStr2ListByComma(conditionDto.getObjectId());
                }

                // Blank ids are dropped, but a non-numeric id makes Long.parseLong throw
                // NumberFormatException and aborts the whole call.
                dateAndAdminOrgIds.addAll(objectIdList.stream()
                        .filter(HRStringUtils::isNotEmpty)
                        .map(Long::parseLong)
                        .collect(Collectors.toList()));
            }
        }

        return dateAndAdminOrgIds;
    }

    /**
     * 获取行政组织数据
     *
     * @param queryDateAndAdminOrgIds 日期及其包含的行政组织
     * @return dateAndAdminOrg
     */
    private Map<LocalDate, Map<Long, String>> getAdminOrgInfo(Map<LocalDate, Set<Long>> queryDateAndAdminOrgIds) {
        if (WTCCollections.isEmpty(queryDateAndAdminOrgIds)) {
            return Collections.emptyMap();
        }
        Map<LocalDate, Map<Long, String>> result = Maps.newHashMapWithExpectedSize(queryDateAndAdminOrgIds.size());
        //需要转换成日期及其行政组织数据
        for (Map.Entry<LocalDate, Set<Long>> dateAndAdminOrgIdsMap : queryDateAndAdminOrgIds.entrySet()) {
            LocalDate localDate = dateAndAdminOrgIdsMap.getKey();
            // Null dates and dates with no bo ids produce no entry in the result.
            if (localDate == null) {
                continue;
            }
            Set<Long> adminOrgBoIds = dateAndAdminOrgIdsMap.getValue();
            if (WTCCollections.isEmpty(adminOrgBoIds)) {
                continue;
            }
            // 行政组织boid与长编码
            Map<Long, String> info = result.computeIfAbsent(localDate, val -> new HashMap<>(16));

            List<Long> adminOrgIdList = new ArrayList<>(adminOrgBoIds);
            // One query per date, passing all of that date's bo ids together with the date
            // converted to a Date.
            Map<String, Map<String, Object>> orgInfo = WTCOrgQuerySupport.getInstance().adminOrgStructQuery(adminOrgIdList,
                    WTCDateUtils.toDate(localDate), true);
            if (WTCCollections.isEmpty(orgInfo)) {
                continue;
            }
            for (Map.Entry<String, Map<String, Object>> idAndInfo : orgInfo.entrySet()) {
                Map<String, Object> value = idAndInfo.getValue();
                if (value != null) {
                    // A record without boid is stored under 0L. Records sharing a boid overwrite
                    // each other, so the last one read wins. longnumber is cast to String and
                    // would throw ClassCastException for any other type.
                    Long boId = value.get("boid") == null ? 0L : Long.parseLong(value.get("boid").toString());
                    info.put(boId, (String) value.get("longnumber"));
                }
            }
        }
        return result;
    }

}
