/*
 * Turns a duration in milliseconds into display text made of hours, minutes and seconds. The unit
 * words come from resource strings through the three getters. One shared instance, taken from the
 * application context, is handed out through getInstance.
 */
package kd.wtc.wtbs.business.calreport;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class TaskFormSupport {

  private static final Log LOG = LogFactory.getLog(TaskFormSupport.class);
  /**
   * Fetched once when the class loads, so getInstance always returns this same bean.
   */
  private static final TaskFormSupport INS =
      WTCAppContextHelper.getBean(TaskFormSupport.class);

  public static TaskFormSupport getInstance() {
    return INS;
  }

  public String getTimeCostStr(final long timeCost) {
    // A zero cost gives an empty string rather than a zero-second text.
    if (0L == timeCost) {
      return "";
    }
    long sTime = timeCost / 1000L;
    long mTime = sTime / 60L;
    long hTime = mTime / 60L;
    final long dTime = hTime / 24L;
    // Taking days out and adding them back leaves hTime as the total hours, so days never appear:
    // 90,061,000 ms gives sTime 90061, mTime 1501 and hTime 25, shown as 25 hours 1 minute 1
    // second.
    hTime %= 24L;
    hTime += dTime * 24L;
    final StringBuilder builder = new StringBuilder();
    if (hTime != 0L) {
      builder.append(hTime).append(getHourDesc()).append(mTime % 60L).append(this.getMinuteStr())
          .append(sTime % 60L).append(this.getSecondStr());
    }
    else if (mTime != 0L) {
      builder.append(mTime % 60L).append(this.getMinuteStr()).append(sTime % 60L)
          .append(this.getSecondStr());
    }
    else if (sTime != 0L) {
      builder.append(sTime % 60L).append(this.getSecondStr());
    }
    else {
      // Reached when the cost is nonzero but under one second, for example 500 ms, which is shown
      // as 1 second.
      builder.append(1).append(this.getSecondStr());
    }
    return builder.toString();
  }

  public String getSecondStr() {
    return ResManager.loadKDString("秒", "TaskFormSupport_2", "wtc-wtbs-formplugin",
        new Object[0]);
  }

  public String getMinuteStr() {
    return ResManager.loadKDString("分钟", "TaskFormSupport_1", "wtc-wtbs-formplugin",
        new Object[0]);
  }

  public String getHourDesc() {
    return ResManager.loadKDString("小时", "TaskFormSupport_0", "wtc-wtbs-formplugin", new Object[0]);
  }

}
