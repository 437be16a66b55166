/*
 * What CertService.certControl does with the licences of the given people: only check them,
 * check whether the group has room for those without one, allocate to those without one, or
 * release the licences they hold.
 */
package kd.wtc.wtbs.business.license;

public enum CertControlType {

    /**
     * 验证: checks only; any person without a licence fails the call (certControl's default
     * branch).
     */
    VALIDATOR,

    /**
     * 验证和申请: checks, and for the people without a licence asks whether the group still has
     * room for them, without allocating.
     */
    VALIDATORANDAPPLYCHECK,

    /**
     * 验证和分配: checks and allocates licences to the people without one.
     */
    VALIDATORANDAPPLIED,

    /**
     * 验证和释放: releases the licences the people hold.
     */
    VALIDATORANDRELEASE
}
