/*
 * One named condition of a rule: a parameter (field path such as "datetype" or "shiftspec"), an
 * operator ("==", "!=", "in", "not_in", "is_null", "is_not_null", ...) and a value (for "in" a
 * comma list), plus the display texts and the retrieval settings that rule screens keep with it.
 */
package kd.wtc.wtbs.business.daterange.access;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds strings only: the operator and value are neither parsed nor checked here, so the code that
 * reads a condition decides what an unknown operator or a malformed value means.
 */
public class ConditionDto implements Serializable {

    /**
     * Fixes the serialized form of this class; changing it makes instances serialized under the
     * old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /** The name the rule's expression uses for this condition. */
    private String name;
    /**
     * Defaults to 0 when never set, so conditions that were never given an index all share 0.
     */
    private int index;
    /** The parameter (field path) compared. */
    private String param;
    /**
     * A text for showing the parameter; nothing here keeps it in step with param.
     */
    private String displayParam;
    private String paramType;
    /**
     * The operator kept verbatim as a string; no list of allowed operators is enforced here, so a
     * mistyped one is stored unnoticed.
     */
    private String operators;
    /**
     * Kept as one string; for "in" the values stay comma-joined, e.g. "1,2,3", and splitting them
     * is left to the reader.
     */
    private String value;
    /**
     * A text for showing the value; nothing here keeps it in step with value or valueList.
     */
    private String displayValue;
    /** Several values, when the condition keeps them apart from value. */
    private Set<String> valueList = new LinkedHashSet<>();
    /**
     * Type descriptions of the value kept as plain strings; nothing in this class converts value
     * by them.
     */
    private String valueType;
    private String valueDataType;
    /**
     * Two separate date patterns, stored only; no date is parsed or formatted in this class.
     */
    private String dateFormat;
    private String valueDateFormat;
    /** The object (entity) the parameter belongs to. */
    private String objectId;
    private String objectNumber;
    /**
     * Starts empty and keeps insertion order; adding an id already present leaves the set
     * unchanged, so each id appears once.
     */
    private Set<String> objectIdList = new LinkedHashSet<>();
    /** How the parameter's value is found (retrieval way of rule conditions). */
    private String retrievalWay;
    private String target;
    private String uniqueCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getDisplayParam() {
        return displayParam;
    }

    public void setDisplayParam(String displayParam) {
        this.displayParam = displayParam;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    /**
     * Returns the live set, so a caller that adds values changes this condition directly;
     * duplicates are dropped in first-seen order, e.g. adding "2", "1", "2" leaves [2, 1].
     */
    public Set<String> getValueList() {
        return valueList;
    }

    /**
     * Replaces the default set with the one given, null included, so order and uniqueness then
     * depend on the set passed in.
     */
    public void setValueList(Set<String> valueList) {
        this.valueList = valueList;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getValueDataType() {
        return valueDataType;
    }

    public void setValueDataType(String valueDataType) {
        this.valueDataType = valueDataType;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getValueDateFormat() {
        return valueDateFormat;
    }

    public void setValueDateFormat(String valueDateFormat) {
        this.valueDateFormat = valueDateFormat;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectNumber() {
        return objectNumber;
    }

    public void setObjectNumber(String objectNumber) {
        this.objectNumber = objectNumber;
    }

    /**
     * Returns the live set, so ids added by a caller go straight into this condition.
     */
    public Set<String> getObjectIdList() {
        return objectIdList;
    }

    public void setObjectIdList(Set<String> objectIdList) {
        this.objectIdList = objectIdList;
    }

    public String getRetrievalWay() {
        return retrievalWay;
    }

    public void setRetrievalWay(String retrievalWay) {
        this.retrievalWay = retrievalWay;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    @Override
    public String toString() {
        // Shows only name, param, operators and value, e.g. a condition c1 on datetype with
        // operator "in" and value "1,2" prints ConditionDto{c1: datetype in 1,2}; an unset field
        // prints as null.
        return "ConditionDto{" + name + ": " + param + " " + operators + " " + value + '}';
    }
}
