// Stand-in for the platform: how an entity's permission is controlled: the dimension (org ...) and
// the other apps it is published to, whose rights count too.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class PermissionControlType {

    private String dimension;
    private List<String> publishApps = new ArrayList<>();

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public List<String> getPublishApps() {
        return publishApps;
    }

    public void setPublishApps(List<String> publishApps) {
        this.publishApps = publishApps;
    }
}
