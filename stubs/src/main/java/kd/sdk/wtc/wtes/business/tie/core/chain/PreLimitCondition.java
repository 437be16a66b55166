// Stand-in for app wtes: the person attributes a pre-limit condition of the attendance
// calculation chain is checked against.
package kd.sdk.wtc.wtes.business.tie.core.chain;

import java.util.Date;

public interface PreLimitCondition {

    Long getGender();

    Integer getAge();

    Date getBeginServiceDate();

    Date getEntryDate();

    Date getRegularDate();

    Long getLaborRelStatus();

    Long getJobLevel();

    Long getJobGrade();

    Long getObSeq();

    Long getWorkPlace();
}
