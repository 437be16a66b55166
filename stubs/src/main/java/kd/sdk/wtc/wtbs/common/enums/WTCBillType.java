// Stand-in for the platform: the SDK's kinds of attendance bills: business trip, leave, overtime,
// supplementary sign and shift swap.
package kd.sdk.wtc.wtbs.common.enums;

public enum WTCBillType {
    BU, VA, OT, SU, SW
}
