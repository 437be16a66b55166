/*
 * The request of form metadata generation: the form and the fields.
 */
package kd.wtc.wtbs.common.meta;

import java.util.List;

import kd.wtc.wtbs.common.meta.vo.BaseParam;
import kd.wtc.wtbs.common.meta.vo.FieldParam;

/**
 * The no-arg constructor leaves both parts null. setBaseParam can later swap the form part, but
 * the field list can only come from the two-argument constructor.
 */
public class MetadataGenParam {

    private BaseParam baseParam;
    private List<FieldParam> fieldParamList;

    public MetadataGenParam() {
    }

    public MetadataGenParam(BaseParam baseParam, List<FieldParam> fieldParamList) {
        this.baseParam = baseParam;
        // The list is stored as passed. Later additions to the caller's list show up in
        // getFieldParamList().
        this.fieldParamList = fieldParamList;
    }

    public BaseParam getBaseParam() {
        return baseParam;
    }

    public void setBaseParam(BaseParam baseParam) {
        this.baseParam = baseParam;
    }

    public List<FieldParam> getFieldParamList() {
        return fieldParamList;
    }
}
