/*
 * The outcome of judging records against rules (JudgeConditionService): whether anything matched
 * and the matched ids in the order they were judged. The matched list stays null when nothing
 * matched.
 */
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.List;

public class JudgeResult {

    private boolean matched;
    private List<Long> matchedList;

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public List<Long> getMatchedList() {
        return matchedList;
    }

    public void setMatchedList(List<Long> matchedList) {
        this.matchedList = matchedList;
    }

    /** The first matched id, or 0 when nothing matched. */
    public long getFisrtMatched() {
        if (!matched || matchedList == null || matchedList.isEmpty() || matchedList.get(0) == null) {
            return 0L;
        }
        return matchedList.get(0);
    }
}
