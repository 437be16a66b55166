// Stand-in for the platform: the kinds of answer the licence server gives to a count check
// (its "infoType"): forbidden, a warning, or the count exceeded.
package kd.hr.hbp.bussiness.cert;

public enum HRCertPromptInfoTypeEnum {

    FORBIDDEN("forbidden"),
    WARNING("warning"),
    EXCEED("exceed");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
