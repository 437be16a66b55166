/*
 * Builds the header data shown for an attendance file from one attendance-file DynamicObject. It
 * reads names and values off the object through helpers that accept either a nested reference
 * object or a flattened "field.name"/"field.id" property. It then fills in employment, personal,
 * direct-superior and department-manager details through WTCEmployeeQuerySupport lookups, using
 * the employee id, the admin org id and today's date. Fields whose source is missing are left
 * unset or set to an empty string, and a warning is logged. The class holds only static methods
 * and has no shared state besides the logger.
 */
package kd.wtc.wtbs.business.attfile;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.attfile.dto.AttFileHeaderDto;
import kd.wtc.wtbs.business.person.DirectSuperiorDto;
import kd.wtc.wtbs.business.person.MainChargeDto;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * @Description 考勤档案业务
 */
public class AttFileServiceSupport {

    /**
     * The logger takes its category from WTCEmployeeQuerySupport, so warnings from this class
     * appear under that class's name.
     */
    private static final Log LOG = LogFactory.getLog(WTCEmployeeQuerySupport.class);

    private static final String GENDER_NAME = "gender.name";
    private static final String ATTTAG_ATTENDSTATUS = "atttag.attendstatus";
    private static final String EMPLOYEE = "employee";
    private static final String LABORRELSTATUS_NAME = "laborrelstatus.name";
    private static final String LABORRELTYPE_NAME = "laborreltype.name";

    /**
     * This suffix is added to a reference field key when the object holds only the flattened name
     * column, for example "org" becomes "org.name".
     */
    private static final String NAME = ".name";
    private static final String NATIONALITY_NAME = "nationality.name";

    /**
     * These are flattened property paths. The same strings are used afterwards to read the values
     * back off the returned objects.
     */
    private static final String SELECT_FIELD_EMPLOYMENT = LABORRELSTATUS_NAME + "," + LABORRELTYPE_NAME;

    private static final String SELECT_FIELD_EMPLOYEE = GENDER_NAME + ",headsculpture," + NATIONALITY_NAME;
    /**
     * This path works as a marker: a head-sculpture value equal to it is never passed through the
     * image-URL service.
     */
    private static final String DEFAULT_HEAD_SCULPTURE = "/images/pc/emotion/default_person_82_82.png";

    public static AttFileHeaderDto getAttFileHeader(DynamicObject attFileDy) {
        AttFileHeaderDto attFileHeaderDto = new AttFileHeaderDto();
        attFileHeaderDto.setTextName(attFileDy.getString("textname"));
        // "number" is read only when the loaded object includes it, so callers may load the file
        // without that column.
        if (attFileDy.containsProperty("number")) {
            attFileHeaderDto.setNumber(attFileDy.getString("number"));
        }
        // 工号
        attFileHeaderDto.setEmpNumber(attFileDy.getString("empnumber"));
        attFileHeaderDto.setOrgName(getName(attFileDy, "org"));
        // 行政组织
        attFileHeaderDto.setAdminOrgName(getName(attFileDy, "adminorg"));
        // 工作地点
        attFileHeaderDto.setHrWorkPlaceName(getName(attFileDy, "hrworkplace"));
        attFileHeaderDto.setPosTypeName(getName(attFileDy, "postype"));
        attFileHeaderDto.setAffiliateAdminOrgName(getName(attFileDy, "affiliateadminorg"));
        attFileHeaderDto.setDependencyName(getName(attFileDy, "dependency"));
        // 考勤状态
        attFileHeaderDto.setAttStatus(getString(attFileDy, ATTTAG_ATTENDSTATUS));
        // 启用状态
        attFileHeaderDto.setUsableStatus(attFileDy.getString("usablestatus"));
        // 约定上下班地点
        attFileHeaderDto.setAgreedLocationName(getName(attFileDy, "agreedlocation"));
        // 公司
        attFileHeaderDto.setCompanyName(getName(attFileDy, "company"));
        // 岗位
        attFileHeaderDto.setPositionName(getName(attFileDy, "position"));
        // 职位
        attFileHeaderDto.setJobName(getName(attFileDy, "job"));

        // This employee id comes from this class's own getBaseDataId and is used for the
        // employment and employee queries.
        long employeeBoId = getBaseDataId(attFileDy, EMPLOYEE);

        // 雇佣关系
        DynamicObject employment = WTCEmployeeQuerySupport.queryLastEmploymentMapByEmployeeBoId(employeeBoId, SELECT_FIELD_EMPLOYMENT);
        // If no employment record is found, both labour-relation fields stay unset rather than
        // empty.
        if (employment != null) {
            attFileHeaderDto.setLaborRelStatusName(employment.getString(LABORRELSTATUS_NAME));
            attFileHeaderDto.setLaborRelTypeName(employment.getString(LABORRELTYPE_NAME));
        }

        // 人员信息
        DynamicObject employee = WTCEmployeeQuerySupport.queryEmployeeById(employeeBoId, SELECT_FIELD_EMPLOYEE);
        if (employee != null) {

            // 性别
            attFileHeaderDto.setGenderName(employee.getString(GENDER_NAME));

            // 国籍
            attFileHeaderDto.setNationalityName(employee.getString(NATIONALITY_NAME));

            String headSculpture = employee.getString("headsculpture");
            if (WTCStringUtils.isEmpty(headSculpture)) {
                // 默认头像
                headSculpture = DEFAULT_HEAD_SCULPTURE;
            }

            // A stored path that does not start with "http" (in any letter case) is trimmed and
            // turned into a full image URL by UrlService. Values already starting with "http", and
            // the default path, are kept as they are.
            if (!DEFAULT_HEAD_SCULPTURE.equals(headSculpture)) {
                headSculpture = !HRStringUtils.startsWithIgnoreCase(headSculpture, "http")
                        ? UrlService.getImageFullUrl(headSculpture.trim()) : headSculpture;
            }
            attFileHeaderDto.setHeadSculpture(headSculpture);
        }

        // 直接主管
        Date nowDate = WTCDateUtils.toDate(LocalDate.now());
        // The direct-superior query and its result key use the id from
        // WTCDynamicObjectUtils.getBaseDataId, so the get calls below must use the same id.
        long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFileDy, EMPLOYEE);
        Map<Long, List<DirectSuperiorDto>> directSuperiorDtos = WTCEmployeeQuerySupport.queryDirectSuperior(Sets.newHashSet(employeeId), nowDate);
        // Both the map and the entry for this employee must be non-empty. Null elements in the
        // list are skipped.
        if (WTCCollections.isNotEmpty(directSuperiorDtos)
                && WTCCollections.isNotEmpty(directSuperiorDtos.get(employeeId))) {
            List<AttFileHeaderDto.DirectSupervisor> departmentManagers = directSuperiorDtos.get(employeeId).stream()
                    .filter(Objects::nonNull)
                    .map(dirDto -> new AttFileHeaderDto.DirectSupervisor(dirDto.getEmployeeId(),
                            dirDto.getEmployeeName(), dirDto.getEmployeeHeadSculpture())).collect(Collectors.toList());
            attFileHeaderDto.setDirectSupervisors(departmentManagers);
        }

        // 部门主管
        List<MainChargeDto> mainChargeDtos = WTCEmployeeQuerySupport.queryMainChargeByOrgs(Sets.newHashSet(
                WTCDynamicObjectUtils.getBaseDataId(attFileDy, "adminorg")), nowDate);
        if (WTCCollections.isNotEmpty(mainChargeDtos)) {
            List<AttFileHeaderDto.DepartmentManager> departmentManagers = mainChargeDtos.stream()
                    .filter(Objects::nonNull)
                    .map(mainChargeDto -> new AttFileHeaderDto.DepartmentManager(mainChargeDto.getId(),
                            mainChargeDto.getName(), mainChargeDto.getHeadSculpture())).collect(Collectors.toList());
            attFileHeaderDto.setDepartmentManagers(departmentManagers);
        }

        return attFileHeaderDto;
    }

    /**
     * 获取动态对象的关联关系ID
     *
     * @param dyn         动态对象
     * @param baseDataKey 关联字段
     * @return 主键ID
     */
    public static long getBaseDataId(DynamicObject dyn, String baseDataKey) {
        // The reference may be held as a Long, an Integer or a loaded DynamicObject. Any other
        // value, including null, gives 0. For example, an Integer 42 gives 42L.
        if (dyn.containsProperty(baseDataKey)) {
            Object obj = dyn.get(baseDataKey);
            if (obj instanceof Long) {
                return (Long) obj;
            } else if (obj instanceof DynamicObject) {
                return ((DynamicObject) obj).getLong("id");
            } else if (obj instanceof Integer) {
                return ((Integer) obj).longValue();
            } else {
                return 0L;
            }
        } else {
            // If the object was loaded with only the flattened id column, "employee.id" is read
            // instead. If neither property exists, the result is 0.
            String idProperty = baseDataKey + ".id";
            if (dyn.containsProperty(idProperty)) {
                return dyn.getLong(idProperty);
            }
        }
        return 0L;
    }

    /**
     * Returns the referenced object's "name", or the flattened "property.name" value. If the
     * reference is null or has no name, it falls through to the warning and returns an empty
     * string.
     */
    private static String getName(DynamicObject attFile, String property) {
        if (attFile.containsProperty(property)) {
            DynamicObject dynamicObject = attFile.getDynamicObject(property);
            if (dynamicObject != null && dynamicObject.containsProperty("name")) {
                return dynamicObject.getString("name");
            }
        } else {
            String propertyName = property + NAME;
            if (attFile.containsProperty(propertyName)) {
                return attFile.getString(propertyName);
            }
        }
        LOG.warn("The 'name' property of wtp_attfilebase.{} is not exists", property);
        return "";
    }

    private static String getString(DynamicObject attFile, String property) {
        if (attFile.containsProperty(property)) {
            return attFile.getString(property);
        }
        // A key without a dot that the object does not hold cannot be resolved, so it returns an
        // empty string without a warning.
        if (!property.contains(".")) {
            return "";
        }
        // The path is walked one reference at a time. For example, "atttag.attendstatus" reads
        // atttag and then attendstatus from it. A null reference on the way ends the walk with an
        // empty string and no warning.
        String[] split = property.split("\\.");
        if (split.length == 3) {
            if (attFile.containsProperty(split[0])) {
                DynamicObject baseData = attFile.getDynamicObject(split[0]);
                if (baseData != null) {
                    if (baseData.containsProperty(split[1])) {
                        DynamicObject nestedBaseData = baseData.getDynamicObject(split[1]);
                        if (nestedBaseData != null) {
                            if (nestedBaseData.containsProperty(split[2])) {
                                return nestedBaseData.getString(split[2]);
                            } else {
                                LOG.warn("The '{}' property of wtp_attfilebase.{}.{} is not exists", split[2], split[1], split[0]);
                            }
                        }
                    } else {
                        LOG.warn("The '{}' property of wtp_attfilebase.{} is not exists", split[1], split[0]);
                    }

                }
            } else {
                LOG.warn("The '{}' property of wtp_attfilebase is not exists", split[0]);
            }
        } else if (split.length == 2) {
            // In the two-level case a missing first-level property returns an empty string without
            // logging, unlike the three-level case.
            if (attFile.containsProperty(split[0])) {
                DynamicObject baseData = attFile.getDynamicObject(split[0]);
                if (baseData != null) {
                    if (baseData.containsProperty(split[1])) {
                        return baseData.getString(split[1]);
                    } else {
                        LOG.warn("The '{}' property of wtp_attfilebase.{} is not exists", split[1], split[0]);
                    }
                }
            }
        } else {
            // Paths deeper than three levels are not walked; they are logged and give an empty
            // string.
            LOG.warn("The property level is not support,property={} ", property);
        }

        return "";
    }

    private AttFileServiceSupport() {

    }
}
