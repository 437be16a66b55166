/*
 * One requested field of a generated form: its number (key), name, type code, position (0: next
 * free one), the container it goes in, its rule, the base data it refers to with the referred
 * properties to show, its column (or one made from the ISV field prefix), and whether the field is
 * to be deleted or left alone.
 */
package kd.wtc.wtbs.common.meta.vo;

import java.util.List;

public class FieldParam {

    private String number;
    private String name;
    private String type;
    private int index;
    private boolean delete;
    private boolean ignore;
    private String containerNumber;
    private FieldRule fieldRule;
    private String basedataNumber;
    private List<String> basedataRefProp;
    private String tableField;
    private boolean autoGenFieldName;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    public String getContainerNumber() {
        return containerNumber;
    }

    public void setContainerNumber(String containerNumber) {
        this.containerNumber = containerNumber;
    }

    public FieldRule getFieldRule() {
        return fieldRule;
    }

    public void setFieldRule(FieldRule fieldRule) {
        this.fieldRule = fieldRule;
    }

    public String getBasedataNumber() {
        return basedataNumber;
    }

    public void setBasedataNumber(String basedataNumber) {
        this.basedataNumber = basedataNumber;
    }

    public List<String> getBasedataRefProp() {
        return basedataRefProp;
    }

    public void setBasedataRefProp(List<String> basedataRefProp) {
        this.basedataRefProp = basedataRefProp;
    }

    public String getTableField() {
        return tableField;
    }

    public void setTableField(String tableField) {
        this.tableField = tableField;
    }

    public boolean isAutoGenFieldName() {
        return autoGenFieldName;
    }

    public void setAutoGenFieldName(boolean autoGenFieldName) {
        this.autoGenFieldName = autoGenFieldName;
    }
}
