/*
 * The outcome of checking a metadata generation request: success, or failure with every problem
 * found.
 */
package kd.wtc.wtbs.common.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor is private, so instances come only from success() and fail(...), and both fields
 * are final.
 */
public class MetadataParamCheckResult {

    private final boolean success;
    private final List<String> errors;

    private MetadataParamCheckResult(boolean success, List<String> errors) {
        this.success = success;
        this.errors = errors;
    }

    public static MetadataParamCheckResult success() {
        return new MetadataParamCheckResult(true, new ArrayList<>());
    }

    public static MetadataParamCheckResult fail(List<String> errors) {
        // The errors are copied into a new list, so later changes to the caller's list do not
        // reach this result. A null list throws NullPointerException. An empty list still gives a
        // failure, just with no errors.
        return new MetadataParamCheckResult(false, new ArrayList<>(errors));
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getErrors() {
        return errors;
    }
}
