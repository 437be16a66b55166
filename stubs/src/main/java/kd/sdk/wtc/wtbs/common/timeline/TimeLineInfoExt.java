// Stand-in for the platform SDK: a timeline record as extension plug-ins see it.
package kd.sdk.wtc.wtbs.common.timeline;

import java.time.LocalDate;

public interface TimeLineInfoExt {

    long getId();

    String getNumber();

    String getBizKey();

    LocalDate getStartDate();

    LocalDate getEndDate();

    boolean isCurrentData();
}
