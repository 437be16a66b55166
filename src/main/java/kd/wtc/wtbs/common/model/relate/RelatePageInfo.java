/*
 * One related page of the left navigation: its page (form) number and the name shown for it.
 */
package kd.wtc.wtbs.common.model.relate;

public class RelatePageInfo {

    private final String pageNumber;
    private final String pageName;

    public RelatePageInfo(String pageNumber, String pageName) {
        this.pageNumber = pageNumber;
        this.pageName = pageName;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    public String toString() {
        return pageNumber + "(" + pageName + ")";
    }
}
