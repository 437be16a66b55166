// Stand-in for the platform: the import event after one bill's rows were parsed: the parsed bill,
// and the bills a plug-in splits it into (null keeps it whole).
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;

public class AfterParseBillDataEventArgs {

    private final ImportBillData data;
    private List<ImportBillData> splitBillData;

    public AfterParseBillDataEventArgs(ImportBillData data) {
        this.data = data;
    }

    public ImportBillData getData() {
        return data;
    }

    public List<ImportBillData> getSplitBillData() {
        return splitBillData;
    }

    public void setSplitBillData(List<ImportBillData> splitBillData) {
        this.splitBillData = splitBillData;
    }
}
