/*
 * What matching records against rules (JudgeConditionV2Service) shares across records: the date
 * the rules are judged at, and the admin-org structure numbers (org business id -> number) per
 * date that the "is or is below" operator compares.
 */
package kd.wtc.wtbs.business.daterange.access;

import java.time.LocalDate;
import java.util.Map;

public class RuleMatchContext {

    private LocalDate useDate;
    private Map<LocalDate, Map<Long, String>> ruleMatchAdminOrgInfos;

    public LocalDate getUseDate() {
        return useDate;
    }

    public void setUseDate(LocalDate useDate) {
        this.useDate = useDate;
    }

    public Map<LocalDate, Map<Long, String>> getRuleMatchAdminOrgInfos() {
        return ruleMatchAdminOrgInfos;
    }

    public void setRuleMatchAdminOrgInfos(Map<LocalDate, Map<Long, String>> ruleMatchAdminOrgInfos) {
        this.ruleMatchAdminOrgInfos = ruleMatchAdminOrgInfos;
    }
}
