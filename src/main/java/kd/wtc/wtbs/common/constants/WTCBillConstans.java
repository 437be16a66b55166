/*
 * Constants of the attendance bills.
 */
package kd.wtc.wtbs.common.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class WTCBillConstans {

    /** Bill statuses of a bill that is in force or on its way: submitted (B), in audit (D), audited (C). */
    public static final Set<String> AUDIT_IN_WAY_STATUS =
            Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("B", "D", "C")));

    private WTCBillConstans() {
    }
}
