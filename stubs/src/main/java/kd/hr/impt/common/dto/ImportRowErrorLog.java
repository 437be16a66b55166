// Stand-in for the platform: the errors an import wrote for one row of a sheet.
package kd.hr.impt.common.dto;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImportRowErrorLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int rowNumber;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    public ImportRowErrorLog(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public List<String> getMessages() {
        return messages;
    }
}
