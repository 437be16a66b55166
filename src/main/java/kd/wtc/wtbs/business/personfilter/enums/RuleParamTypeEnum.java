/*
 * The data types of a rule condition's parameter, by the code in its "paramType" field (the
 * codes the rule controls and scene field configs use: "dynamicObject", "mul_dynamicObject",
 * "adminOrg", "mul_adminOrg", "basedata", "boolean", "enum", "mul_enum", "string", ...).
 */
package kd.wtc.wtbs.business.personfilter.enums;

public enum RuleParamTypeEnum {

    DYNAMICOBJECT("dynamicObject"),
    MUL_DYNAMICOBJECT("mul_dynamicObject"),
    ADMINORG("adminOrg"),
    MUL_ADMINORG("mul_adminOrg"),
    BASEDATA("basedata"),
    BOOLEAN("boolean"),
    DATE("date"),
    STRING("string"),
    NUMBER("number"),
    ENUM("enum"),
    MUL_ENUM("mul_enum"),
    OTHER("other");

    private final String value;

    RuleParamTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
