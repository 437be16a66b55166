/*
 * One page of query results: the page size and index asked for, the records of that page, and,
 * when the query counted them, the total number of records and pages.
 */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Page<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int pageSize;
    private int pageStart;
    private List<T> listRecords = new ArrayList<>();
    private int totalRecord;
    private int totalPage;

    public Page() {
    }

    public Page(int pageSize, int pageStart, List<T> listRecords) {
        this.pageSize = pageSize;
        this.pageStart = pageStart;
        this.listRecords = listRecords;
    }

    public List<T> getListRecords() {
        return listRecords;
    }

    public int getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(int totalRecord) {
        this.totalRecord = totalRecord;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
