// Stand-in for the platform: a validator's message about one row; the row and entry indexes,
// error code and title are not read by the stand-in.
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidationErrorInfo extends OperateErrorInfo {

    public ValidationErrorInfo(String billNo, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
                               String title, String message, ErrorLevel level) {
        super(pkValue, message, level);
    }
}
