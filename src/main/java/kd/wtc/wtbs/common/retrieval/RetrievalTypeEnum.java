/*
 * How the value of a rule condition's parameter is retrieved, by the code in the condition's
 * retrievalWay (the "way" of its scene field config): by a standard getter the code prepares, or
 * by configuration (retrieved values looked up by the field's unique code).
 */
package kd.wtc.wtbs.common.retrieval;

public enum RetrievalTypeEnum {

    STANDARD("1"),
    CONFIG("2");

    private final String value;

    RetrievalTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
