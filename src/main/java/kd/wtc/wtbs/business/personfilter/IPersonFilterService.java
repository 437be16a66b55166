package kd.wtc.wtbs.business.personfilter;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 个人范围过滤服务
 */
public interface IPersonFilterService {

    /**
     * 根据人员集合baseDataId执行过滤
     *
     * @param baseDataId
     * @param entityNumber
     * @param employeeIds
     * @return
     */
    Map<String, Object> getFilterInfo(Long baseDataId, String entityNumber, Set<Long> employeeIds);

    /**
     * 保存个人范围
     *
     * @param entityNumber
     * @param configs
     * @param baseDataId
     * @return
     */
    Map<String, Object> saveConfig(String entityNumber, String configs, Long baseDataId);

    /**
     * 覆盖更新个人范围
     *
     * @param entityNumber
     * @param configs
     * @param baseDataId
     * @return
     */
    Map<String, Object> updateConfig(String entityNumber, String configs, Long baseDataId);

    /**
     * 根据配置主键查询条件
     *
     * @param pkid
     * @return
     */
    String queryConfig(Long pkid);

    /***
     * 批量获取 人员过滤 配置的条件信息
     * @param metanumber 元数据编码
     * @param baseDataIds 规则id的集合
     * @return 配置的条件信息，集合形式
     */
    List<DynamicObject> batchQueryConfig(String metanumber, List<Long> baseDataIds);

}
