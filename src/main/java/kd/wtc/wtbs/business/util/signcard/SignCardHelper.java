/*
 * Finds, for each employee in a set, a sign point on the shift date of a given day. The lookup
 * uses two entities, wtpm_multicard (card records with point entries) and wtpm_oncecard
 * (single-point records), and both are queried with the same shift-date and employee filters.
 * Employees with no non-null point found are absent from the returned map.
 */
package kd.wtc.wtbs.business.util.signcard;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BinaryOperator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class SignCardHelper {

    private SignCardHelper(){
    }

    /**
     * 返回指定员工在指定日期的第一个签卡点，如果员工时间点为空，结果中不包含该员工
     * @param employeeIds 员工行政组织关系id
     * @param date 指定日期
     * @return 签到卡或一次性时间点
     */
    @SdkDeprecated
    public static Map<Long, Date> getFirstSignPoint(Set<Long> employeeIds, Date date) {
        // A null or empty employee set, or a null date, returns a new empty map without querying.
        if (CollectionUtils.isEmpty(employeeIds) || null == date){
            return new HashMap<>(2);
        }
        //当天00:00:00
        Date start=WTCDateUtils.getZeroDate(date);
        //当天23:59:59
        Date end=WTCDateUtils.getDayLastDate(date);
        Map<Long,Date> result=new HashMap<>(employeeIds.size());
        //按当天的班次日期和员工查询
        QFilter[] qFilters={
                new QFilter("shiftdate",">=",start),
                new QFilter("shiftdate","<=",end),
                new QFilter("employee","in",employeeIds)
        };
        HRBaseServiceHelper multiCardHelper = new HRBaseServiceHelper("wtpm_multicard");
        HRBaseServiceHelper onceCardHelper = new HRBaseServiceHelper("wtpm_oncecard");
        // Multi-card records are loaded in full because their entryentity rows are read below.
        // Once-card records are queried for only the employee id and the point.
        DynamicObject[] multiCardDys = multiCardHelper.loadDynamicObjectArray(qFilters);
        DynamicObject[] onceCardDys = onceCardHelper.query("employee.id,oncepoint", qFilters);
        //如果在当天两种卡都没查到，结束查询
        boolean noData = (null == multiCardDys || multiCardDys.length == 0) && (null == onceCardDys || onceCardDys.length == 0);
        if (noData) {
            return result;
        }
        //如果查到签卡
        for (DynamicObject multiCardDy : multiCardDys) {
            // Each multi-card record takes its first entry with a non-null effectivepoint. When
            // several records exist for the same employee, the earliest point is kept.
            DynamicObjectCollection dynamicObjectCollection = multiCardDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject obj :
                    dynamicObjectCollection) {
                if (null != obj.getDate("effectivepoint")) {
                    result.merge(multiCardDy.getLong("employee.id"), obj.getDate("effectivepoint"), BinaryOperator.minBy(Comparator.naturalOrder()));
                    break;
                }
            }
        }
        //如果查询到一次性打卡点
        for (DynamicObject onceCardDy : onceCardDys) {
            // Each record with a non-null oncepoint gives its employee's point, replacing any
            // point already stored for the same employee only when it is earlier.
            if (null != onceCardDy.getDate("oncepoint")) {
                result.merge(onceCardDy.getLong("employee.id"), onceCardDy.getDate("oncepoint"), BinaryOperator.minBy(Comparator.naturalOrder()));
            }
        }
        return result;
    }
}
