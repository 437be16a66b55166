// Stand-in for the platform: the versions to create for a history-model entity.
package kd.hr.hbp.common.model.history.param;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HisCreateVersionParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityNumber;
    private List<DynamicObject> dataList;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<DynamicObject> getDataList() {
        return dataList;
    }

    public void setDataList(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }
}
