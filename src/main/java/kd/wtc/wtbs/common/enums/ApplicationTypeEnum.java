/*
 * How a business trip's time may be applied for, as listed (comma-separated codes) in a trip
 * type's "applytimetype": whole days, half days or a time span in hours.
 */
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum ApplicationTypeEnum {

    ALL_DAY("A", "全天", "ApplicationTypeEnum_0"),
    HALF_FOR_DAY("B", "半天", "ApplicationTypeEnum_1"),
    TIME_HOUR("C", "时间段", "ApplicationTypeEnum_2");

    private final String code;
    private final String description;
    private final String resourceId;

    ApplicationTypeEnum(String code, String description, String resourceId) {
        this.code = code;
        this.description = description;
        this.resourceId = resourceId;
    }

    /** The type with this code, or null for a code it does not know. */
    public static ApplicationTypeEnum getEnumByKey(String code) {
        for (ApplicationTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return ResManager.loadKDString(description, resourceId, "wtc-wtbs-common");
    }
}
