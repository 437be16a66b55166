// Stand-in for the platform: the extended data entities of an operation by entity key (the bill
// key, "entryentity", ...), as the host fills them in.
package kd.bos.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendedDataEntitySet {

    private final Map<String, List<ExtendedDataEntity>> extDataEntityMap = new HashMap<>();

    public Map<String, List<ExtendedDataEntity>> getExtDataEntityMap() {
        return extDataEntityMap;
    }
}
