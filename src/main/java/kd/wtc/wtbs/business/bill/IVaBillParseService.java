/*
 * Parses leave bills into the slices of their entries that are in force, shift by shift.
 */
package kd.wtc.wtbs.business.bill;

import java.util.List;

import kd.wtc.wtbs.common.model.bill.va.VaBillParseParam;
import kd.wtc.wtbs.common.model.bill.va.VaBillWithTimeVo;

public interface IVaBillParseService {

    List<VaBillWithTimeVo> parseVaBillByShifts(VaBillParseParam params);
}
