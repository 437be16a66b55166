package kd.wtc.wtbs.business.web.file;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/**
 * @description 考勤档案查询接口
 */
public interface IAttFileQueryService {


    /**
     * 根据传入的封装后的查询条件对象查询考勤档案
     *
     * @param attFileQueryParam
     * @return
     */
    @SdkDeprecated
    List<DynamicObject> queryAttFiles(AttFileQueryParam attFileQueryParam);

    /**
     * 批量传入考勤档案查询参数
     *
     * @param attFileQueryParamList
     * @return
     */
    @SdkDeprecated
    List<DynamicObject> queryAttFiles(List<AttFileQueryParam> attFileQueryParamList);


    /**
     * 支持单个员工档案查询（单个查询适合设置了排序的情况）
     *
     * @param attFileQueryParam
     * @return
     */
    DynamicObject queryOneAttFiles(AttFileQueryParam attFileQueryParam);

    /**
     * 查询单个档案，通过档案主表的id
     *
     * @param properties
     * @param pk
     * @return
     */
    DynamicObject queryOneAttFile(String properties, Object pk);

    /**
     * 按档案主表的id集合查询
     *
     * @param properties
     * @return
     */
    List<DynamicObject> queryAttFileByIds(String properties, List<Object> fileIds);

    /**
     * 查询考勤档案分页信息
     *
     * @param attFileQueryParam
     * @param pageStart
     * @param pageSize
     * @return
     */
    Page queryAttFile(AttFileQueryParam attFileQueryParam, int pageStart, int pageSize);

    /**
     * 查询考勤档案F7分页
     *
     * @param attFileF7QueryParam
     * @param pageStart
     * @param pageSize
     * @return
     */
    Page<DynamicObject> queryAttFileF7WithPerm(AttFileF7QueryParam attFileF7QueryParam, int pageStart, int pageSize);


    /**
     * 根据起止时间范围过滤档案数据
     *
     * @param attFileList
     * @param startDate   查询的考勤档案起始时间
     * @param endDate     考勤档案结束时间
     * @return
     */
    List<DynamicObject> filterAttFileByDateRange(List<DynamicObject> attFileList, Date startDate, Date endDate);

    /**
     * 根据起止时间范围过滤档案数据--历史
     *
     * @param attFileList 查询的考勤档案列表
     * @param startDate   考勤档案起始时间
     * @param endDate     考勤档案结束时间
     * @return
     */
    @SdkDeprecated
    List<DynamicObject> filterAttFileByHisDateRange(List<DynamicObject> attFileList, Date startDate, Date endDate);

    /**
     * 根据考勤档案的版本id查询
     * @param fileVidSet 档案表id集合
     * @param f7QueryParam 档案查询参数
     * @param pageStart 初始分页
     * @param pageSize 每页记录
     * @return 档案F7分页信息
     */
    Page<DynamicObject> queryFileF7ByFileVid(Set<Long> fileVidSet, AttFileF7QueryParam f7QueryParam, int pageStart, int pageSize);

    /**
     * 根据自定义权限授权进行考勤档案的筛选
     * @param attFileF7QueryParam
     * @return
     */
    List<DynamicObject> queryAttFilesByCustomAuth(AttFileF7QueryParam attFileF7QueryParam);

    /**
     * 为查询档案F7设置基础权限字段
     * @param formShowParameter
     * @param fileF7FormId
     * @param fileF7AppId
     */
    void setFileF7OrgPerm(FormShowParameter formShowParameter,String fileF7FormId, String fileF7AppId);
}
