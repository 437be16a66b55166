/*
 * A mobile person picker's search (MobilePersonSelHelper.getAttFileF7ByName): whose files
 * (employee id as text, "0" or empty for none), the search type and text, whether the current
 * user is included, the app, entity and field rights are checked on, the org, affiliate admin org
 * and date range, and the page asked for.
 */
package kd.wtc.wtbs.common.model;

import java.util.Date;

import kd.bos.form.IFormView;

/**
 * A plain mutable holder with only the implicit no-argument constructor and no checks: object
 * fields start null, the boolean starts false and the ints start at zero until a setter is called.
 * Unlike the query params in the attfile package, it is not Serializable, because it carries a
 * live form view.
 */
public class UserCustomParam {

    private String userId;
    private String searchType;
    private String searchContent;
    /**
     * The form view the search is made from, kept as a reference to the live object, which is why
     * the class cannot simply be serialized along with the other fields.
     */
    private IFormView view;
    /**
     * Defaults to false, so a caller that never calls the setter gets false.
     */
    private boolean containCurrentUser;
    private String appId;
    private String authEntity;
    private String authField;
    /**
     * Boxed Long, so it stays null when unset, unlike the page fields, which default to zero.
     */
    private Long affiliateAdminOrgId;
    /**
     * Also a boxed Long that stays null until set, so readers must handle null before unboxing.
     */
    private Long orgId;
    /**
     * Nothing here checks that startDate is before endDate or that either is set; any range rule
     * is up to the code that reads them.
     */
    private Date startDate;
    private Date endDate;
    /**
     * The page number and page size are primitive ints with no range check, so zero or negative
     * values pass through as given.
     */
    private int pageNum;
    private int pageSize;

    public String getUserId() {
        return userId;
    }

    public String getSearchType() {
        return searchType;
    }

    public String getSearchContent() {
        return searchContent;
    }

    public IFormView getView() {
        return view;
    }

    public boolean isContainCurrentUser() {
        return containCurrentUser;
    }

    public String getAppId() {
        return appId;
    }

    public String getAuthEntity() {
        return authEntity;
    }

    public String getAuthField() {
        return authField;
    }

    public Long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void setContainCurrentUser(boolean containCurrentUser) {
        this.containCurrentUser = containCurrentUser;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAuthEntity(String authEntity) {
        this.authEntity = authEntity;
    }

    public void setAuthField(String authField) {
        this.authField = authField;
    }

    public void setAffiliateAdminOrgId(Long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
