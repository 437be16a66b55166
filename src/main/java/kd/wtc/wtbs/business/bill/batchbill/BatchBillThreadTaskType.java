/*
 * The unified-pool task kind of the batch bill checks; its pool runs as many checks at once as
 * the batch check's own pool.
 */
package kd.wtc.wtbs.business.bill.batchbill;

import kd.bos.ext.hrwtc.thread.IWTCUnifiedTaskType;

public class BatchBillThreadTaskType implements IWTCUnifiedTaskType {

    @Override
    public String getName() {
        return "kd_wtc_wtbs_batchbill_checkbillpool";
    }

    @Override
    public int getPoolSize() {
        return 20;
    }
}
