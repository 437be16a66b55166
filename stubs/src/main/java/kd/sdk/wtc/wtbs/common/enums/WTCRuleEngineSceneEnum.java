// Stand-in for the platform SDK: the attendance rule-engine scenes; the plan scenes are those of
// the leave, trip and overtime plans.
package kd.sdk.wtc.wtbs.common.enums;

public enum WTCRuleEngineSceneEnum {

    VA_PLAN("wtc_scene_vaplan", true),
    TP_PLAN("wtc_scene_tpplan", true),
    OT_PLAN("wtc_scene_otplan", true);

    private final String number;
    private final boolean plan;

    WTCRuleEngineSceneEnum(String number, boolean plan) {
        this.number = number;
        this.plan = plan;
    }

    public String getNumber() {
        return number;
    }

    /** The plan scene with this number, or null. */
    public static WTCRuleEngineSceneEnum getPlanEnumByNumber(String number) {
        for (WTCRuleEngineSceneEnum value : values()) {
            if (value.plan && value.number.equals(number)) {
                return value;
            }
        }
        return null;
    }
}
