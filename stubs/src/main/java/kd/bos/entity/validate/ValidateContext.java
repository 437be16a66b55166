// Stand-in for the platform: what the validators of one operation share: the extended data
// entities of the bills and their entry rows.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntitySet;

public class ValidateContext {

    private final ExtendedDataEntitySet extendedDataEntitySet;

    public ValidateContext(ExtendedDataEntitySet extendedDataEntitySet) {
        this.extendedDataEntitySet = extendedDataEntitySet;
    }

    public ExtendedDataEntitySet getExtendedDataEntitySet() {
        return extendedDataEntitySet;
    }
}
