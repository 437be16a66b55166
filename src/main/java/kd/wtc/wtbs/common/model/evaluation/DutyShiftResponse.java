/*
 * The duty shifts (person roster days) of a set of attendance files, as evaluation reads them: the
 * shift of a file on a day, the shift version in force that day, and the per-file map by day.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;
import java.util.Map;
import java.util.Optional;

public interface DutyShiftResponse {

    /** The duty shift of an attendance file on a roster day. */
    Optional<DutyShift> getDutyShift(Long id, Date date);

    /** The shift version that the file's duty shift of that day uses. */
    Optional<Shift> getCurrShiftHis(Long id, Date date);

    /** A shift version by its id. */
    Optional<Shift> getShiftHisData(Long vid);

    /** Attendance file id -> roster day (epoch millis) -> duty shift. */
    Map<Long, Map<Long, DutyShift>> getDutyShiftOfFileMap();
}
