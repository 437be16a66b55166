// Stand-in for the platform: the kinds of licence notice a form can show (a warning here).
package kd.hr.hbp.bussiness.cert;

public enum HRCertNoticeTypeEnum {

    WARNING("warning");

    private final String name;

    HRCertNoticeTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
