/*
 * Fills in a bill's attendance file and employee references from the attendance file version
 * picked in "attfilebasef7". Existing references are left untouched, and the method does nothing
 * if no version object is set.
 */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

/**
 * @discription 单据数据同步服务类
 */
public class BillDataSyncService {


    /**
     * @discription 同步员工信息
     * @param billDy 单据对象
     * @param attFileType 考勤档案对象类型
     * @param employeeType 员工对象类型
     */
    public static void syncBillEmployeeData(DynamicObject billDy, DynamicObjectType attFileType,
                                            DynamicObjectType employeeType) {

        Object attFileF7Object = billDy.get("attfilebasef7");
        if ( !(attFileF7Object instanceof DynamicObject)) {
            return;
        }
        Object attFileObj = billDy.get("attfile");
        DynamicObject attFileVersionDy = (DynamicObject) attFileF7Object;
        //如果考勤档案BO对象已经存在，则不再创建
        if (attFileObj == null) {
            // The new attendance file object is a copy of the version with its id replaced by the
            // version's boid, so it points at the business object rather than the version row.
            DynamicObject attFileBoDy = (DynamicObject) attFileType.createInstance();
            HRDynamicObjectUtils.copy(attFileVersionDy, attFileBoDy);
            //把id置为boid
            long attFileBoId = attFileVersionDy.getLong("boid");
            attFileBoDy.set("id", attFileBoId);
            billDy.set("attfile", attFileBoDy);
        }

        Object employeeObj = billDy.get("employee");
        long employeeBoId = WTCDynamicObjectUtils.getBaseDataId(attFileVersionDy, "employee");
        // The employee is only set when the bill has none and the version carries a non-zero
        // employee id, and the new object holds only that id.
        if (employeeObj == null && employeeBoId != 0L) {
            //创建员工BO对象
            DynamicObject newEmployeeDy = (DynamicObject) employeeType.createInstance();
            newEmployeeDy.set("id", employeeBoId);
            billDy.set("employee", newEmployeeDy);
        }
    }


}
