package kd.wtc.wtbs.business.web.file.schedule;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;

/**
 * 工作计划和考勤档案关联的班次接口
 */
public interface IAttFileScheduleSrevice {

    /**
     * 按工作计划逐个查询考勤档案关联的全部数据
     */
    Map<String, Map<Long, List<DynamicObject>>> queryAttFileSchedule(List<String> planList, List<Long> attFileIds);

    /**
     * 查询存在时间段的班次数据
     * @param fileBoIds 考勤档案id
     * @param scheduleSign 班次标识
     * @return 班次返回和考勤档案关联的映射
     */
    Map<Long, List<DynamicObject>> queryAttFileSchedule(Collection<Long> fileBoIds, AttFileScheduleConfig scheduleSign,
                                                        boolean isLoad);

    /**
     * 查询存在时间段的班次数据，并按考勤档案id分组
     *
     * @param scheduleEnum 班次枚举
     * @param queryParam   班次数据查询过滤条件
     * @return 班次返回和考勤档案关联的映射
     */
    Map<Long, List<DynamicObject>> queryAttFileSchedule(AttFileScheduleConfig scheduleEnum, AttFileScheduleQueryParam queryParam);

    /**
     * 查询班次数据
     * @param scheduleEnum 班次类型枚举
     * @param queryParam 查询参数
     * @return 班次动态类型数据
     */
    List<DynamicObject> queryAttFileScheduleByList(AttFileScheduleConfig scheduleEnum,
                                                   AttFileScheduleQueryParam queryParam);

    /**
     * 根据条件,将班次数据返回,并按照考勤档案版本id返回映射
     *
     * @param scheduleEnum 班次类型枚举
     * @param fileVersionDyList 考勤档案版本
     * @param schList 班次集合
     * @return k-考勤档案版本id,v-班次映射关系数据
     */
    Map<Long, List<DynamicObject>> queryAttFileScheduleGroupByFileVersion(AttFileScheduleConfig scheduleEnum,
                                                                          List<DynamicObject> fileVersionDyList,
                                                                          List<DynamicObject> schList);

}
