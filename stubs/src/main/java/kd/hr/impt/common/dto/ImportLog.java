// Stand-in for the platform: the log of one import, its row errors by sheet name and row number.
package kd.hr.impt.common.dto;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public class ImportLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrors =
            new ConcurrentHashMap<>();

    /** Records the message for every row from startIndex to endIndex of the sheet. */
    public void writeRowLog(String sheetName, int startIndex, int endIndex, String message) {
        ConcurrentHashMap<Integer, ImportRowErrorLog> rows = rowErrors.computeIfAbsent(sheetName,
                key -> new ConcurrentHashMap<>());
        for (int row = startIndex; row <= endIndex; row++) {
            rows.computeIfAbsent(row, ImportRowErrorLog::new).getMessages().add(message);
        }
    }

    public ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> getRowErrors() {
        return rowErrors;
    }
}
