/*
 * The rule-engine scene in which the plan of a bill type picks its rule.
 */
package kd.wtc.wtbs.common.enums.bill;

public enum PlanSceneEnum {

    VA("wtc_scene_vaplan"),
    TP("wtc_scene_tpplan"),
    OT("wtc_scene_otplan");

    private final String sceneNumber;

    PlanSceneEnum(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }
}
