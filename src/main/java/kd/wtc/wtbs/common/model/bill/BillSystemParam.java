/*
 * The bill settings among the system parameters: whether leave bills may be set to cross 24 hours
 * and the default time window for days without a plan (custom start and end seconds, end on the
 * same or the next day), attachment limits and the default bill style.
 */
package kd.wtc.wtbs.common.model.bill;

import java.util.Map;

public class BillSystemParam {

    private final Map<String, Object> params;

    /** Built from the parameters of the app, by parameter key. */
    public BillSystemParam(Map<String, Object> params) {
        this.params = params;
    }

    public boolean isAllow24HourCustom() {
        return Boolean.TRUE.equals(params.get("allow24hourcustom"));
    }

    public boolean isAllow24HourVa() {
        return Boolean.TRUE.equals(params.get("allow24hourva"));
    }

    /** "custom" when the window is set by start and end seconds. */
    public String getDateRangeDefType() {
        return (String) params.get("daterangedeftype");
    }

    public int getDateRangeStart() {
        return intValue("daterangestart");
    }

    public int getDateRangeEnd() {
        return intValue("daterangeend");
    }

    /** "0": the window ends on the duty date, "1": on the next day. */
    public String getReferenceEndDay() {
        return (String) params.get("referenceendday");
    }

    public String getAttachmentFormat() {
        return (String) params.get("attachmentformat");
    }

    /** The largest attachment in MB, or null. */
    public Integer getMaxcapacity() {
        return integerValue("maxcapacity");
    }

    /** The most attachments a bill may carry, or null. */
    public Integer getMaxuploadnums() {
        return integerValue("maxuploadnums");
    }

    public String getHrDefaultBillType() {
        return (String) params.get("hrdefaultbilltype");
    }

    private int intValue(String key) {
        Integer value = integerValue(key);
        return value == null ? 0 : value;
    }

    private Integer integerValue(String key) {
        Object value = params.get(key);
        return value == null ? null : ((Number) value).intValue();
    }
}
