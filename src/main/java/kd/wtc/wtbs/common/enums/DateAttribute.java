/*
 * Date property of a roster day (wtbd_dateproperty): the preset row id, its number as stored on
 * roster rows, and its display name.
 */
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum DateAttribute {

    WORKDAY("1", "1", "工作日", "DateAttribute_0");

    private final String id;
    private final String code;
    private final String name;
    private final String resourceId;

    DateAttribute(String id, String code, String name, String resourceId) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.resourceId = resourceId;
    }

    /** The date property with this number, or null for a number it does not know. */
    public static DateAttribute from(String code) {
        for (DateAttribute attribute : values()) {
            if (attribute.code.equals(code)) {
                return attribute;
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return ResManager.loadKDString(name, resourceId, "wtc-wtbs-common");
    }
}
