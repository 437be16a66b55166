// Stand-in for the platform: the type of a data row.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getName();

    IDataEntityType getParent();

    DataEntityPropertyCollection getProperties();
}
