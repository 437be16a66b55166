/*
 * One rule-control configuration of a form (a wtbd_sceneusecfg row paired with a
 * wtbd_scenerulecfg rule that lists it): the use config id and its settings (enable flag of the
 * custom control, its control number, the platform rule control number, rows, display flags), the
 * scene rule id, the orgs the rule applies to and the rule's enable value. The page cache keeps a
 * list of them as JSON, so it is a plain bean.
 */
package kd.wtc.wtbs.business.rulecontrol.entity;

import java.io.Serializable;
import java.util.List;

public class RuleControlCfgInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long sceneId;
    private int defaultRows;
    private boolean onlyOneShowDelete;
    private boolean showValueTypeColumn;
    private boolean enable;
    private String wtcControlNumber;
    private String hrControlNumber;
    private List<Long> applyOrgIds;
    private String ruleEnable;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSceneId() {
        return sceneId;
    }

    public void setSceneId(long sceneId) {
        this.sceneId = sceneId;
    }

    public int getDefaultRows() {
        return defaultRows;
    }

    public void setDefaultRows(int defaultRows) {
        this.defaultRows = defaultRows;
    }

    public boolean isOnlyOneShowDelete() {
        return onlyOneShowDelete;
    }

    public void setOnlyOneShowDelete(boolean onlyOneShowDelete) {
        this.onlyOneShowDelete = onlyOneShowDelete;
    }

    public boolean isShowValueTypeColumn() {
        return showValueTypeColumn;
    }

    public void setShowValueTypeColumn(boolean showValueTypeColumn) {
        this.showValueTypeColumn = showValueTypeColumn;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getWtcControlNumber() {
        return wtcControlNumber;
    }

    public void setWtcControlNumber(String wtcControlNumber) {
        this.wtcControlNumber = wtcControlNumber;
    }

    public String getHrControlNumber() {
        return hrControlNumber;
    }

    public void setHrControlNumber(String hrControlNumber) {
        this.hrControlNumber = hrControlNumber;
    }

    public List<Long> getApplyOrgIds() {
        return applyOrgIds;
    }

    public void setApplyOrgIds(List<Long> applyOrgIds) {
        this.applyOrgIds = applyOrgIds;
    }

    public String getRuleEnable() {
        return ruleEnable;
    }

    public void setRuleEnable(String ruleEnable) {
        this.ruleEnable = ruleEnable;
    }
}
