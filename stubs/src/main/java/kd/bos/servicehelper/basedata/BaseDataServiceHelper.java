// Stand-in for the platform: base data control. A base data row may be used by an org that
// created it (createorg), that it was given to (useorg), or by every org when its control
// strategy is global sharing (ctrlstrategy "5").
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public final class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg", "=", orgId)
                .or(new QFilter("useorg", "=", orgId))
                .or(new QFilter("ctrlstrategy", "=", "5"));
    }
}
