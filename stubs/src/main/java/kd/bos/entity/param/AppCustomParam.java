// Stand-in for the platform: names custom parameters of an app to read (the app and the keys).
package kd.bos.entity.param;

import java.util.HashSet;
import java.util.Set;

public class AppCustomParam {

    private String appId;
    private Set<String> searchKeySet = new HashSet<>();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Set<String> getSearchKeySet() {
        return searchKeySet;
    }

    public void setSearchKeySet(Set<String> searchKeySet) {
        this.searchKeySet = searchKeySet;
    }
}
