/*
 * What a bill list is opened with (BillCommonService.openBillList): the kind of bill and who it
 * was applied for, the attendance files and bills it starts on, a date range and bill states, an
 * added filter, where it was opened from and the app rights are checked in.
 */
package kd.wtc.wtbs.common.bill;

import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

public class OpenBillListParam {

    private BillTypeEnum billType;
    private BillApplyTypeEnum billApplyTypeEnum;
    private List<Long> attFileBoIds;
    private boolean limitedBillStatus;
    private List<String> initBillStatus;
    private Date startDate;
    private Date endDate;
    private List<String> initBillNo;
    private QFilter cusFilter;
    private String openSource;
    private String checkRightAppId;

    public BillTypeEnum getBillType() {
        return billType;
    }

    public BillApplyTypeEnum getBillApplyTypeEnum() {
        return billApplyTypeEnum;
    }

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public boolean isLimitedBillStatus() {
        return limitedBillStatus;
    }

    public List<String> getInitBillStatus() {
        return initBillStatus;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<String> getInitBillNo() {
        return initBillNo;
    }

    public QFilter getCusFilter() {
        return cusFilter;
    }

    public String getOpenSource() {
        return openSource;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }
}
