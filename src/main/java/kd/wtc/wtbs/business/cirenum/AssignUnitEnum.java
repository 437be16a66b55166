/*
 * Defines four granularities for turning a date into a period label: year, year with quarter,
 * year-month and year-month-day. Each has a one-letter code and a localized name. getAssignDate
 * builds the label for a Calendar using the unit held in a CircleConfigVo.
 */
package kd.wtc.wtbs.business.cirenum;

import java.util.Calendar;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.model.CircleConfigVo;
import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum AssignUnitEnum {

  ASSIGN_ASSIGN_A(new MultiLangEnumBridge("年", "AssignUnitEnum_0", "wtc-wtbs-business"), "A"),
  ASSIGN_ASSIGN_B(new MultiLangEnumBridge("年季度", "AssignUnitEnum_1", "wtc-wtbs-business"), "B"),
  ASSIGN_ASSIGN_C(new MultiLangEnumBridge("年月", "AssignUnitEnum_2", "wtc-wtbs-business"), "C"),
  ASSIGN_ASSIGN_D(new MultiLangEnumBridge("年月日", "AssignUnitEnum_3", "wtc-wtbs-business"), "D");

  private final MultiLangEnumBridge name;
  private final String nameCode;

  AssignUnitEnum(final MultiLangEnumBridge name, final String nameCode) {
    this.name = name;
    this.nameCode = nameCode;
  }

  public String getName() {
    return this.name.loadKDString();
  }

  public String getNameCode() {
    return this.nameCode;
  }

  /**
   * Compares each constant's code to the argument with equals, so a null or unknown code never
   * matches. It then ends in a KDBizException instead of a null result.
   */
  public static AssignUnitEnum getByNameCode(final String nameCode) {
    for (AssignUnitEnum value : AssignUnitEnum.values()) {
      if (value.getNameCode()
          .equals(nameCode)) {
        return value;
      }
    }
    throw new KDBizException(
        ResManager.loadKDString("归属单位配置异常。", "AssignUnitEnum_4", "wtc-wtbs-business", new Object[0]));
  }

  public static String getAssignDate(final Calendar calendar, final CircleConfigVo config) {
    final AssignUnitEnum assignUnit = config.getAssignUnit();
    if (AssignUnitEnum.ASSIGN_ASSIGN_A == assignUnit) {
      // Field 1 is Calendar.YEAR, so only the year number is returned, as text.
      return calendar.get(1) + "";
    }
    if (AssignUnitEnum.ASSIGN_ASSIGN_B == assignUnit) {
      // Field 2 is Calendar.MONTH, counted from 0, so month/3+1 gives the quarter: August is month
      // 7, and 7/3+1 = 3.
      return ResManager.loadKDString("{0}-第{1}季度", "AssignUnitEnum_5", "wtc-wtbs-business",
          new Object[] {calendar.get(1) + "", calendar.get(2) / 3 + 1});
    }
    if (AssignUnitEnum.ASSIGN_ASSIGN_C == assignUnit) {
      return config.getCusDefSdf("yyyy-MM")
          .format(calendar.getTime());
    }
    if (AssignUnitEnum.ASSIGN_ASSIGN_D == assignUnit) {
      return config.userDefSdf()
          .format(calendar.getTime());
    }
    // A null unit from the config matches none of the branches above and ends here.
    throw new KDBizException(
        ResManager.loadKDString("归属单位配置异常", "AssignUnitEnum_7", "wtc-wtbs-business", new Object[0]));
  }
}
