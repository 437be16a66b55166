/*
 * What form metadata generation makes: the form's number and name, the app it goes to (replaced
 * by the resolved extension app during generation), its parent form, business unit and model
 * type, and its table (given, or made from the ISV table prefix and the number when
 * autoGenTableName is on) with split-table suffixes.
 */
package kd.wtc.wtbs.common.meta.vo;

import java.util.Set;

public class BaseParam {

    private String metadataNumber;
    private String metadataName;
    private String appId;
    private String parentId;
    private String bizUnitId;
    private String modelType;
    private String tableName;
    private boolean autoGenTableName;
    private Set<String> suffixes;

    public static Builder builder() {
        return new Builder();
    }

    public String getMetadataNumber() {
        return metadataNumber;
    }

    public String getMetadataName() {
        return metadataName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getBizUnitId() {
        return bizUnitId;
    }

    public String getModelType() {
        return modelType;
    }

    public String getTableName() {
        return tableName;
    }

    public boolean isAutoGenTableName() {
        return autoGenTableName;
    }

    public Set<String> getSuffixes() {
        return suffixes;
    }

    public static class Builder {

        private final BaseParam param = new BaseParam();

        public Builder metadataNumber(String metadataNumber) {
            param.metadataNumber = metadataNumber;
            return this;
        }

        public Builder metadataName(String metadataName) {
            param.metadataName = metadataName;
            return this;
        }

        public Builder appId(String appId) {
            param.appId = appId;
            return this;
        }

        public Builder parentId(String parentId) {
            param.parentId = parentId;
            return this;
        }

        public Builder bizUnitId(String bizUnitId) {
            param.bizUnitId = bizUnitId;
            return this;
        }

        public Builder modelType(String modelType) {
            param.modelType = modelType;
            return this;
        }

        public Builder tableName(String tableName) {
            param.tableName = tableName;
            return this;
        }

        public Builder autoGenTableName(boolean autoGenTableName) {
            param.autoGenTableName = autoGenTableName;
            return this;
        }

        public Builder suffixes(Set<String> suffixes) {
            param.suffixes = suffixes;
            return this;
        }

        public BaseParam build() {
            return param;
        }
    }
}
