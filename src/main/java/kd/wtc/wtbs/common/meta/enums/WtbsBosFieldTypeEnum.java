/*
 * The field types metadata generation knows. A value is the key of the field's control in the base
 * template (hrdbs_metabasetpl), so a type code picks the template a new field is cloned from.
 */
package kd.wtc.wtbs.common.meta.enums;

public enum WtbsBosFieldTypeEnum {
    TEXT("textfield"),
    VARCHAR("varcharfield"),
    LARGE_TEXT("largetextfield"),
    MULI_LANG_TEXT("mulilangtextfield"),
    DECIMAL("decimalfield"),
    AMOUNT("amountfield"),
    PRICE("pricefield"),
    QTY("qtyfield"),
    EXCHANGE_RATE("exchangeratefield"),
    BASE_UNIT_QTY("baseunitqtyfield"),
    BIG_INT("bigintfield"),
    INTEGER("integerfield"),
    LONG("longfield"),
    STEPPER("stepperfield"),
    PRINT_COUNT("printcountfield"),
    DATE("datefield"),
    DATE_TIME("datetimefield"),
    TIME("timefield"),
    PERIOD("periodfield"),
    BOOLEAN("checkboxfield"),
    COMBO("combofield"),
    MUL_COMBO("mulcombofield"),
    ORG("orgfield"),
    HR_ADMIN_ORG("hradminorgfield"),
    HR_MUL_ADMIN_ORG("hrmuladminorgfield"),
    BASEDATA("basedatafield"),
    MUL_BASEDATA("mulbasedatafield"),
    ATTACHMENT("attachmentfield"),
    PICTURE("picturefield"),
    ICON("iconfield"),
    COLOR_PICKER("colorpickerfield"),
    CURRENCY("currencyfield"),
    ADDRESS("addressfield"),
    GEO_POINT("geopointfield"),
    PRIVACY("privacyfield"),
    FLEX("flexfield");

    private final String value;

    WtbsBosFieldTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type of a value, or null for an unknown one. */
    public static WtbsBosFieldTypeEnum fromValue(String value) {
        for (WtbsBosFieldTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
