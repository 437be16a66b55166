/*
 * Where a bill handed to the unified bill checks comes from, when not from its own form: a batch
 * bill, an import, the open API or an SDK call.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

public enum BillSourceTypeEnum {
    BATCH,
    IMPORT,
    OPENAPI,
    SDK
}
