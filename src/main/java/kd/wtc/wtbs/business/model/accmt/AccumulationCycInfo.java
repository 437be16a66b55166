/*
 * Carries the result of turning accumulation data into cycles: either a list of CircleRestVo
 * entries marked successful, or an error message marked failed. Callers should check isSuccessFlag
 * before reading the list or the message.
 */
package kd.wtc.wtbs.business.model.accmt;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.business.model.CircleRestVo;

/**
 * <h1>累计周期结果</h1>
 */
public class AccumulationCycInfo implements Serializable {

    private List<CircleRestVo> restVos;
    private boolean successFlag;
    private String errorMsg;

    public List<CircleRestVo> getRestVos() {
        return restVos;
    }

    public boolean isSuccessFlag() {
        return successFlag;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * 根据周期化后的周期数据构造成功的AccumulationCycInfo
     * 
     * @param restVos 周期数据
     */
    public AccumulationCycInfo(List<CircleRestVo> restVos) {
        this.restVos = restVos;
        this.successFlag = true;
    }

    /**
     * 根据失败原因构造失败的AccumulationCycInfo
     * 
     * @param errorMsg 失败原因
     */
    public AccumulationCycInfo(String errorMsg) {
        // A failed result gets the shared immutable empty list rather than null, so callers can
        // iterate getRestVos without a null check.
        this.restVos = Collections.emptyList();
        this.successFlag = false;
        this.errorMsg = errorMsg;
    }


    @Override
    public String toString() {
        return "AccumulationCycInfo{" + "restVos=" + restVos + ", successFlag=" + successFlag + ", errorMsg='"
            + errorMsg + '\'' + '}';
    }
}
