/*
 * The kinds of attendance bill the unified bill services handle: leave (VA), business trip (TP)
 * and overtime (OT), each with the schedule item of the attendance file that names its plan, its
 * plan (and so rule) entities, the rule-engine scene of its plan and its single bill type.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;

public enum UnifyBillEnum {

    VA(AttFileScheduleConfig.VP, UnifyPlanEnum.VA, PlanSceneEnum.VA, BillTypeEnum.VACATIONBILL),
    TP(AttFileScheduleConfig.TP, UnifyPlanEnum.TP, PlanSceneEnum.TP, BillTypeEnum.EVECTIONBILL),
    OT(AttFileScheduleConfig.OTP, UnifyPlanEnum.OT, PlanSceneEnum.OT, BillTypeEnum.OVERTIMEBILL);

    private final AttFileScheduleConfig attFileScheduleEnum;
    private final UnifyPlanEnum unifyPlanEnum;
    private final PlanSceneEnum planSceneEnum;
    private final BillTypeEnum billTypeEnum;

    UnifyBillEnum(AttFileScheduleConfig attFileScheduleEnum, UnifyPlanEnum unifyPlanEnum, PlanSceneEnum planSceneEnum,
            BillTypeEnum billTypeEnum) {
        this.attFileScheduleEnum = attFileScheduleEnum;
        this.unifyPlanEnum = unifyPlanEnum;
        this.planSceneEnum = planSceneEnum;
        this.billTypeEnum = billTypeEnum;
    }

    public AttFileScheduleConfig getAttFileScheduleEnum() {
        return attFileScheduleEnum;
    }

    public UnifyPlanEnum getUnifyPlanEnum() {
        return unifyPlanEnum;
    }

    public PlanSceneEnum getPlanSceneEnum() {
        return planSceneEnum;
    }

    public BillTypeEnum getBillTypeEnum() {
        return billTypeEnum;
    }

    /** The bill type's name in the user's language. */
    public String getDescriptionStr() {
        return billTypeEnum.getBillName();
    }
}
