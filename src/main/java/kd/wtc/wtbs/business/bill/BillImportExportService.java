/*
 * Reads the row numbers of failed import rows from an import log. It takes the first error map in
 * the log's iteration order, copies its keys into a new set, and returns an empty set when the log
 * has no row errors.
 */
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 业务单据导入导出
 */
public class BillImportExportService {

    /**
     * 获取导入失败的行号
     * 若导入失败，程序将停止运行，故只有一个导入日志
     * @param importLog 导入日志
     * @return 出错的行号
     */
    public static Set<Integer> getImportErrorRowNumber(ImportLog importLog){
        //获取行号map
        ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrors = importLog.getRowErrors();
        if(WTCCollections.isNotEmpty(rowErrors)){
            //只有一个Map，故获取第一个元素
            List<ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrorList
                = new ArrayList<>(rowErrors.values());

            // If more than one sheet had errors, only the rows of whichever map iteration yields
            // first are returned.
            ConcurrentHashMap<Integer, ImportRowErrorLog> firstRowErrors = rowErrorList.get(0);
            //行列表
            return new HashSet<>(firstRowErrors.keySet());
        }else{
            return new HashSet<>(0);
        }
    }
}
