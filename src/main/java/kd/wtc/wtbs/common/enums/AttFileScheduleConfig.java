/*
 * The schedule items an attendance file carries in side tables, one dated row per period in which
 * the item holds: the key is the item's field on the file (and on its side-table rows), the page
 * number is the side-table entity (also the related page listed for the file), and timeHis says
 * that the rows are split into date ranges (startdate, enddate). The order is the order of the
 * related pages; WS is the default page.
 */
package kd.wtc.wtbs.common.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public enum AttFileScheduleConfig {

    WS("ws", "wtp_attfilews", "排班信息", true),
    PERIOD("period", "wtp_attfileperiod", "考勤期间", true),
    TZ("tz", "wtp_attfiletz", "时区", true),
    ATT("att", "wtp_attfileatt", "出勤方案", true),
    VP("vp", "wtp_attfilevp", "休假方案", true),
    TP("tp", "wtp_attfiletp", "出差方案", true),
    OTP("otp", "wtp_attfileotp", "加班方案", true),
    AD("ad", "wtp_attfilead", "补签方案", true),
    EX("ex", "wtp_attfileex", "异常方案", true),
    IDP("idp", "wtp_attfileidp", "增减方案", true),
    QT("qt", "wtp_attfileqt", "定额方案", true),
    FM("fm", "wtp_attfilefm", "考勤核算方案", true),
    QF("qf", "wtp_attfileqf", "定额公式方案", true),
    SWSHIFT("swshift", "wtp_attfileswshift", "换班方案", true),
    MODE("mode", "wtp_attfilemode", "考勤方式", true),
    CARD("card", "wtp_attfilecard", "考勤卡号", true);

    private final String key;
    private final String pageNumber;
    private final String scheduleName;
    private final boolean timeHis;

    AttFileScheduleConfig(String key, String pageNumber, String scheduleName, boolean timeHis) {
        this.key = key;
        this.pageNumber = pageNumber;
        this.scheduleName = scheduleName;
        this.timeHis = timeHis;
    }

    public String getKey() {
        return key;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public boolean isTimeHis() {
        return timeHis;
    }

    /**
     * The items named by a comma list of keys (case ignored), in declaration order; a null or
     * blank list gives every item.
     */
    public static List<AttFileScheduleConfig> getScheduleList(String keys) {
        if (keys == null || keys.trim().isEmpty()) {
            return new ArrayList<>(Arrays.asList(values()));
        }
        Set<String> wanted = Arrays.stream(keys.split(",")).map(k -> k.trim().toLowerCase())
                .collect(Collectors.toSet());
        return Arrays.stream(values()).filter(item -> wanted.contains(item.key.toLowerCase()))
                .collect(Collectors.toList());
    }

    /** The keys of every item. */
    public static List<String> keys() {
        return Collections.unmodifiableList(Arrays.stream(values()).map(AttFileScheduleConfig::getKey)
                .collect(Collectors.toList()));
    }
}
