/*
 * Builds a PerAttPeriodReport, a PerAttPeriod that also carries display data, from an attendance
 * file, a period and one of its entries. genPerAttPeriod copies ids and dates as the plain
 * generator does, then reads optional name and id paths from the file only when containsPros finds
 * them, so a file loaded with fewer properties still works. containsPros caches property checks
 * per instance in hasPropMap and recurses through isContainsPros for dotted paths. The report also
 * carries period display fields, an inclusive day count and storage markers with a fallback value.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodGenParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;

public class PerAttPeriodReportGenServiceImpl implements IPerAttPeriodGenService {
    /**
     * Keyed by property path only, not by entity type, and shared by every call on this instance;
     * being a ConcurrentHashMap, it can be read and written by concurrent calls.
     */
    private Map<String,Boolean> hasPropMap = new ConcurrentHashMap<>(20);
    @Override
    public boolean checkDate() {
        return false;
    }

    @Override
    public Date getStartDate() {
        return null;
    }
    @Override
    public Date getEndDate() {
        return null;
    }

    @Override
    public PerAttPeriod genPerAttPeriod(PerAttPeriodGenParam perAttPeriodGenParam,Long id) {
        PerAttPeriodReport perAttPeriodReport = new PerAttPeriodReport();
        DynamicObject fileDy = perAttPeriodGenParam.getFileDy();
        DynamicObject periodDy = perAttPeriodGenParam.getPeriodDy();
        DynamicObject periodEntry = perAttPeriodGenParam.getPeriodEntry();
        long employeeId = fileDy.getLong("employee.id");
        perAttPeriodReport.setChangeTime(perAttPeriodGenParam.isChangeTime());
        perAttPeriodReport.setFileId(fileDy.getLong("id"));
        perAttPeriodReport.setFileBoId(fileDy.getLong("boid"));
        perAttPeriodReport.setEmployeeId(employeeId);
        // The file id is written both as the file id and as the attendance file id.
        perAttPeriodReport.setAttFileId(fileDy.getLong("id"));
        //考勤档案开始时间
        perAttPeriodReport.setFileStartDate(fileDy.getDate("startdate"));
        //考勤档案结束时间
        perAttPeriodReport.setFileEndDate(fileDy.getDate("enddate"));
        // Each optional name falls back to an empty string when its path is missing, so those
        // report fields are never null after this step; optional ids are set only when present and
        // otherwise keep the report's default.
        if (containsPros(fileDy,"employee.empnumber")){
            perAttPeriodReport.setPersonNumber(fileDy.getString("employee.empnumber"));
        }else {
            perAttPeriodReport.setPersonNumber("");
        }
        if (containsPros(fileDy,"employee.name")) {
            perAttPeriodReport.setPersonName(fileDy.getString("employee.name"));
        }else {
            perAttPeriodReport.setPersonName("");
        }
        if (containsPros(fileDy,"empgroup.name")) {
            perAttPeriodReport.setEmpgroupName(fileDy.getString("empgroup.name"));
        }else {
            perAttPeriodReport.setEmpgroupName("");
        }
        if (containsPros(fileDy,"dependency.name")) {
            perAttPeriodReport.setDependencyName(fileDy.getString("dependency.name"));
        }else {
            perAttPeriodReport.setDependencyName("");
        }
        if (containsPros(fileDy,"agreedlocation.name")) {
            perAttPeriodReport.setAgreedlocationName(fileDy.getString("agreedlocation.name"));
        }else {
            perAttPeriodReport.setAgreedlocationName("");
        }
        if (containsPros(fileDy,"workplace.name")) {
            perAttPeriodReport.setWorkplaceName(fileDy.getString("workplace.name"));
        }else {
            perAttPeriodReport.setWorkplaceName("");
        }
        if (containsPros(fileDy,"company.name")) {
            perAttPeriodReport.setCompanyName(fileDy.getString("company.name"));
        }else {
            perAttPeriodReport.setCompanyName("");
        }
        if (containsPros(fileDy,"company.id")) {
            perAttPeriodReport.setCompanyId(fileDy.getLong("company.id"));
        }
        if (containsPros(fileDy,"org.name")) {//归属组织
            perAttPeriodReport.setOrgName(fileDy.getString("org.name"));
        }else {
            perAttPeriodReport.setOrgName("");
        }
        if (containsPros(fileDy,"adminorg.name")) {//行政组织
            perAttPeriodReport.setDepartmentName(fileDy.getString("adminorg.name"));
        }else {
            perAttPeriodReport.setDepartmentName("");
        }
        if (containsPros(fileDy,"adminorg.id")) {//行政组织
            perAttPeriodReport.setAdminOrgId(fileDy.getLong("adminorg.id"));
        }
        if (containsPros(fileDy,"affiliateadminorg.name")){
            perAttPeriodReport.setAffiliateAdminOrg(fileDy.getString("affiliateadminorg.name"));
        }else {
            perAttPeriodReport.setAffiliateAdminOrg("");
        }
        if (containsPros(fileDy,"affiliateadminorg.id")){
            perAttPeriodReport.setAffiliateAdminOrgId(fileDy.getLong("affiliateadminorg.id"));
        }
        if (containsPros(fileDy,"job.name")) {
            perAttPeriodReport.setJobName(fileDy.getString("job.name"));
        }else {
            perAttPeriodReport.setJobName("");
        }
        if (containsPros(fileDy,"job.id")) {
            perAttPeriodReport.setJobId(fileDy.getLong("job.id"));
        }
        if (containsPros(fileDy,"position.name")){
            perAttPeriodReport.setPositionName(fileDy.getString("position.name"));
        }else {
            perAttPeriodReport.setPositionName("");
        }
        if (containsPros(fileDy,"position.id")){
            perAttPeriodReport.setPositionId(fileDy.getLong("position.id"));
        }
        perAttPeriodReport.setMaybeCultByParam(perAttPeriodGenParam.isMaybeCultByParam());
        //考勤周期循环类型
        perAttPeriodReport.setLoopType(periodDy.getString("looptype"));
        perAttPeriodReport.setPeriodName(periodDy.getString("name"));
        perAttPeriodReport.setPeriodId(periodDy.getLong("id"));
        perAttPeriodReport.setPeriodCreatTime(periodDy.getDate("createtime"));
        //校验考勤期间来源于考勤期间档的期间明细是否存在
        if (periodEntry==null){
            // Ids and dates of the file and period have already been copied by this point; a
            // missing entry aborts the whole call with a message naming the file's textname and
            // the period name.
            throw new KDBizException(ResManager.loadKDString("%1$s的人员考勤期间数据异常，请检查考勤周期:%2$s。", "PerAttPeriodQueryServiceImpl_2", "wtc-wtbs-business", new Object[]{fileDy.getString("textname"),periodDy.getString("name")}));
        }
        long attPeriodId = periodEntry.getLong("id");
        perAttPeriodReport.setAttPeriodStartDate(periodEntry.getDate("begindate"));
        perAttPeriodReport.setAttPeriodEndDate(periodEntry.getDate("enddate"));
        perAttPeriodReport.setAttPeriodId(attPeriodId);
        perAttPeriodReport.setPerAttBeginDate(perAttPeriodGenParam.getPerAttPeriodStartDate());
        perAttPeriodReport.setPerAttEndDate(perAttPeriodGenParam.getPerAttPeriodEndDate());
        perAttPeriodReport.setPerAttPeriodCode(periodEntry.getString("number"));
        perAttPeriodReport.setPerAttPeriodName(periodEntry.getString("name"));

        // The day count includes both ends: dateDiff in days plus one, so a range starting and
        // ending on the same day counts 1 and one spanning two consecutive days counts 2.
        perAttPeriodReport.setDayNumber(HRDateTimeUtils.dateDiff("d",perAttPeriodGenParam.getPerAttPeriodStartDate(),
                perAttPeriodGenParam.getPerAttPeriodEndDate())+1L);
        perAttPeriodReport.setMhsa(periodEntry.getLong("mhsa.id"));
        perAttPeriodReport.setMhsaName(periodEntry.getString("mhsa.name"));
        //设置所属年月
        perAttPeriodReport.setAscriptionYearMonth(periodEntry.getString("ascriptionyear") + "-" + periodEntry.getString("ascriptionmonth"));
        // Both storage markers fall back to the string 2 when the parameter leaves them null.
        perAttPeriodReport.setLastStoragePeriod(perAttPeriodGenParam.getLastStoragePeriod() == null ? "2" : perAttPeriodGenParam.getLastStoragePeriod());
        perAttPeriodReport.setEarliestNoStoragePeriod(perAttPeriodGenParam.getEarliestNoStoragePeriod() == null ? "2" : perAttPeriodGenParam.getEarliestNoStoragePeriod());

        // Same id scheme as the plain generator (employee, entry, begin and end as yyyy-MM-dd), so
        // both generators give matching ids for the same input, while the id argument is kept
        // separately as the primary id.
        perAttPeriodReport.setId(employeeId + "_" + attPeriodId + "_" + HRDateTimeUtils.format(perAttPeriodGenParam.getPerAttPeriodStartDate(),
                "yyyy-MM-dd") + "_" + HRDateTimeUtils.format(perAttPeriodGenParam.getPerAttPeriodEndDate(), "yyyy-MM-dd"));
        perAttPeriodReport.setPrimaryId(id);
        return perAttPeriodReport;
    }

    /**
     * dy对象中是否包含表达式属性，包含时缓存结果
     */
    private boolean containsPros(DynamicObject dy,String propPath){
        // Only a cached true for a path without a dot is returned directly; dotted paths and a
        // cached false are checked again on each call, so a null reference object on a later
        // object is still seen and a path that appears on a later object can still be found.
        if (propPath.indexOf('.') < 0 && Boolean.TRUE.equals(hasPropMap.get(propPath))){
            return hasPropMap.get(propPath);
        }
        // The result is stored under the full path, whichever object it was checked against.
        boolean isContain = isContainsPros(dy, propPath);
        hasPropMap.put(propPath,isContain);
        return isContain;
    }

    /**
     * dy对象中是否包含表达式属性
     */
    private boolean isContainsPros(DynamicObject dy,String propPath){
        // A path listed directly among the entity's properties matches at once; otherwise the part
        // before the first dot must be a property holding a non-null object, and the rest is
        // checked on that object.
        DataEntityPropertyCollection propertyCollection = dy.getDataEntityType().getProperties();
        if (propertyCollection.containsKey(propPath)){
            return true;
        }else {
            int index = propPath.indexOf('.');
            if (index > 0){
                String onePro = propPath.substring(0, index);
                if (propertyCollection.containsKey(onePro) && dy.getDynamicObject(onePro) != null){
                    propPath = propPath.substring(index + 1);
                    // Recursion goes through containsPros, so the remaining path, such as name for
                    // employee.name, is also cached under its own key.
                    return containsPros(dy.getDynamicObject(onePro),propPath);
                }else {
                    // A null reference object, like a missing first part, counts as the path being
                    // absent.
                    return false;
                }
            }else {
                return propertyCollection.containsKey(propPath);
            }
        }
    }
}
