/*
 * A field to add to form metadata, as built from its FieldParam: a new id shared by its items in
 * the three layers, its number, name, type, container, position, rule, referred base data and
 * column.
 */
package kd.wtc.wtbs.common.meta;

import java.util.List;
import java.util.Map;

import kd.bos.id.ID;
import kd.wtc.wtbs.common.meta.vo.FieldRule;

/**
 * Every field is set only through the Builder, and there are no setters. The getters return the
 * stored values as they are, so the refProps list is the same list that was handed to the builder.
 */
public class FieldNode {

    /**
     * Empty until build() runs. It then takes a fresh ID.genStringId() value, and each layer's
     * item uses that id for this field.
     */
    private String id;
    private String number;
    private String name;
    private String fieldType;
    private String parentNumber;
    /**
     * Stays 0 when the builder never calls seq(...).
     */
    private int seq;
    private FieldRule fieldRule;
    private String baseEntityId;
    private String fieldName;
    /**
     * False unless the builder sets it.
     */
    private boolean autoGenFieldName;
    /**
     * Held by reference, so later changes to the caller's list show through getRefProps().
     */
    private List<Map<String, Object>> refProps;

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public int getSeq() {
        return seq;
    }

    public FieldRule getFieldRule() {
        return fieldRule;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isAutoGenFieldName() {
        return autoGenFieldName;
    }

    public List<Map<String, Object>> getRefProps() {
        return refProps;
    }

    public static class Builder {

        /**
         * Each builder writes into one node from the start. Calling build() twice returns that
         * same object with a second generated id in place of the first. A builder call made after
         * build() changes the node that was already returned.
         */
        private final FieldNode node = new FieldNode();

        public Builder number(String number) {
            node.number = number;
            return this;
        }

        public Builder name(String name) {
            node.name = name;
            return this;
        }

        public Builder fieldType(String fieldType) {
            node.fieldType = fieldType;
            return this;
        }

        public Builder parentNumber(String parentNumber) {
            node.parentNumber = parentNumber;
            return this;
        }

        public Builder seq(int seq) {
            node.seq = seq;
            return this;
        }

        public Builder fieldRule(FieldRule fieldRule) {
            node.fieldRule = fieldRule;
            return this;
        }

        public Builder baseEntityId(String baseEntityId) {
            node.baseEntityId = baseEntityId;
            return this;
        }

        public Builder fieldName(String fieldName) {
            node.fieldName = fieldName;
            return this;
        }

        public Builder autoGenFieldName(boolean autoGenFieldName) {
            node.autoGenFieldName = autoGenFieldName;
            return this;
        }

        public Builder refProps(List<Map<String, Object>> refProps) {
            node.refProps = refProps;
            return this;
        }

        /** The node, with a new id. */
        public FieldNode build() {
            // The id is set here and not when the node is created, so a node has no id until
            // build() is called.
            node.id = ID.genStringId();
            return node;
        }
    }
}
