/*
 * Converts attendance-file data into the key/value map used for permission calculation. The input
 * is either a DynamicObject loaded with the property paths declared here or an AttFileAuth model,
 * and the batch variants apply the single-item conversion to each element in list order. The path
 * constants name what is read from the DynamicObject, and ATT_FILE_SHARD_TASK_PROPERTY joins them
 * into one comma-separated select list.
 */
package kd.wtc.wtbs.business.auth;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * HR相关权限实体字段工具类（考勤档案权限适配）
 *
 */
public class HRAuthUtil {

    /**
     * Passed as the expected size when the maps are created, so they are presized; each map
     * actually holds six or seven entries.
     */
    private static final Integer MAP_SIZE = 18;
    /**
     * 考勤档案，人员，考勤类别，上岗/任职经历公司，上岗/任职经历岗位，上岗/任职经历职位，组织，行政组织
     */
    public static final String ATT_FILE_ID = "id";
    public static final String ATT_FILE_BO_ID = "boid";
    public static final String ATT_PERSON_ID = "employee.id";
    public static final String ATT_TAG_ID = "atttag.id";
    public static final String DEP_EMP_JOB_ID = "empposorgrel.id";
    public static final String POSITION = "empposorgrel.position.id";
    public static final String JOB = "empposorgrel.job.id";
    public static final String COMPANY = "empposorgrel.company.id";
    public static final String ADMIN_ORG = "empposorgrel.adminorg.id";
    public static final String AGREED_WORKPLACE = "agreedlocation.id";
    public static final String ORG = "org.id";
    public static final String AFFILIATE_ADMIN_ORG = "affiliateadminorg.id";
    public static final String EMP_GROUP = "empgroup.id";
    public static final String DEPENDENCY = "dependency.id";
    public static final String WORKPLACE = "workplace.id";
    /**
     * The sixteen constants up to this one, followed by "employee.number" and "number", form
     * ATT_FILE_SHARD_TASK_PROPERTY: 18 paths beginning "id,boid,employee.id,atttag.id".
     */
    public static final String EFF_START_DATE = "bsed";

    // 任务分片考勤档案属性集合
    public static final String ATT_FILE_SHARD_TASK_PROPERTY = String.join(",",
            ATT_FILE_ID,
            ATT_FILE_BO_ID,
            ATT_PERSON_ID,
            ATT_TAG_ID,
            DEP_EMP_JOB_ID,
            POSITION,
            JOB,
            COMPANY,
            ADMIN_ORG,
            AGREED_WORKPLACE,
            ORG,
            AFFILIATE_ADMIN_ORG,
            EMP_GROUP,
            DEPENDENCY,
            WORKPLACE,
            EFF_START_DATE,
            "employee.number",
            "number");

    /**
     * 将考勤档案数据转换为map
     *
     * @param attFileList 考勤档案数据
     * @return 用来计算权限的相关字段
     * @deprecated 假如此方法需要继续使用，请参考{@link HRAuthUtil#getAuthFieldByAttFile(AttFileAuth)}
     * 进行改造
     */
    @SdkDeprecated
    public static List<Map<String, Object>> getAuthFieldByAttFileDynBatch(List<DynamicObject> attFileList) {
        // Output has the same size and order as the input; each element goes through
        // getAuthFieldByAttFileDyn.
        return attFileList.stream().map(HRAuthUtil::getAuthFieldByAttFileDyn).collect(Collectors.toList());
    }

    /**
     * 将考勤档案数据转换为map
     *
     * @param attFileDyn 考勤档案数据
     * @return 用来计算权限的相关字段
     */
    public static Map<String, Object> getAuthFieldByAttFileDyn(DynamicObject attFileDyn) {
        //省去后续扩容耗费资源
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(MAP_SIZE);
        // Only id, boid, employee.id, atttag.id, empposorgrel.id and org.id are read, so the
        // DynamicObject must be loaded with at least these paths; position, job, company and the
        // other declared paths are not copied into the map.
        param.put("attFileId", attFileDyn.getLong(ATT_FILE_ID));
        param.put("attFileBoId", attFileDyn.getLong(ATT_FILE_BO_ID));
        param.put("attPersonId", attFileDyn.getLong(ATT_PERSON_ID));
        param.put("attTagId", attFileDyn.getLong(ATT_TAG_ID));
        param.put("depEmpJobId", attFileDyn.getLong(DEP_EMP_JOB_ID));
        param.put("org", attFileDyn.getLong(ORG));
        return param;
    }

    /**
     * 将考勤档案数据转换为map
     *
     * @param attFile 考勤档案数据
     * @return 用来计算权限的相关字段
     */
    public static Map<String, Object> getAuthFieldByAttFile(AttFileAuth attFile) {
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(MAP_SIZE);
        // Here attFileId comes from the file's vid, while the DynamicObject path uses the id
        // property; every other value is a boid.
        param.put("attFileId", attFile.getAttFile().getVid());
        param.put("attFileBoId", attFile.getAttFile().getBoid());
        param.put("attPersonId", attFile.getAttPerson().getBoid());
        param.put("attTagId", attFile.getAttFile().getAttTag().getBoid());
        param.put("depEmpJobId", attFile.getAssign().getBoid());
        param.put("org", attFile.getAttFile().getOrg().getBoid());
        // A seventh entry is keyed by the raw path "employee.id" and holds the employee boid from
        // the attendance file, next to attPersonId, which comes from attPerson; the DynamicObject
        // path produces no such key.
        param.put(ATT_PERSON_ID, attFile.getAttFile().getEmployee().getBoid());
        return param;
    }

    /**
     * 将考勤档案数据转换为map
     *
     * @param attFileAuthList 考勤档案数据
     * @return 用来计算权限的相关字段
     */
    public static List<Map<String, Object>> getAuthFieldByAttFileBatch(List<AttFileAuth> attFileAuthList) {
        // Preserves input order and size, with one map per AttFileAuth built by
        // getAuthFieldByAttFile.
        return attFileAuthList.stream().map(HRAuthUtil::getAuthFieldByAttFile).collect(Collectors.toList());
    }
}
