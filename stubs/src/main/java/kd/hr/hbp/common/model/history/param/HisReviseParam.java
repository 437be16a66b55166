// Stand-in for the platform: the stored versions to revise in place.
package kd.hr.hbp.common.model.history.param;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HisReviseParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<DynamicObject> dataList;

    public List<DynamicObject> getDataList() {
        return dataList;
    }

    public void setDataList(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }
}
