// Stand-in for the platform: which history page a form is opened as (custom param "hisPage"):
// not a history page, the new-version page or the revise-version page.
package kd.hr.hbp.common.constants.history;

public enum HisPageEnum {

    NOT_HIS_PAGE(""),
    NEW_VERSION_PAGE("newversion"),
    REVISE_VERSION_PAGE("reviseversion");

    private final String value;

    HisPageEnum(String value) {
        this.value = value;
    }

    /** The page of a "hisPage" value; an unknown value is not a history page. */
    public static HisPageEnum getEnum(String value) {
        for (HisPageEnum page : values()) {
            if (page.value.equalsIgnoreCase(value)) {
                return page;
            }
        }
        return NOT_HIS_PAGE;
    }
}
