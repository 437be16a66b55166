/*
 * What RuleConditionAdminOrgService.getAdminOrgInfo needs for one date: the rules whose
 * "is or is below" org conditions name orgs, and the target orgs (business ids) to be compared
 * with them on that effect date.
 */
package kd.wtc.wtbs.business.daterange.access;

import java.time.LocalDate;
import java.util.List;
import java.util.Set;

public class RuleMatchAdminOrgParam {

    private LocalDate effectDate;
    private List<AccessDto> accessDtoList;
    private Set<Long> targetAdminOrgBoIds;

    public LocalDate getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(LocalDate effectDate) {
        this.effectDate = effectDate;
    }

    public List<AccessDto> getAccessDtoList() {
        return accessDtoList;
    }

    public void setAccessDtoList(List<AccessDto> accessDtoList) {
        this.accessDtoList = accessDtoList;
    }

    public Set<Long> getTargetAdminOrgBoIds() {
        return targetAdminOrgBoIds;
    }

    public void setTargetAdminOrgBoIds(Set<Long> targetAdminOrgBoIds) {
        this.targetAdminOrgBoIds = targetAdminOrgBoIds;
    }
}
