// Stand-in for the platform SDK: a timeline version as extension plug-ins see it.
package kd.sdk.wtc.wtbs.common.timeline;

public interface TimeLineVersionExt {

    TimeLineInfoExt getTimeLineInfo();

    long getId();

    String getNumber();
}
