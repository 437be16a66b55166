// Stand-in for app wtte (attendance calculation): its form processor of calculation tasks (category
// wtte_tie). It builds and saves the task as the card-match processor does (one detail row per
// attendance file, extParams passed on) and saves the task's calculation result row
// (wtte_calresult, keyed by taskid).
package stubs.apps.wtte;

import stubs.apps.wtpm.MatchTaskFormProcessorService;

public class TieTaskFormProcessorService extends MatchTaskFormProcessorService {

    public TieTaskFormProcessorService() {
        super("wtte_tie", "wtte_attcal", "Attendance calculation", "wtte_calresult", "taskid");
    }
}
