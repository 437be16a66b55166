// Stand-in for the platform: users, read from the stand-in's store (bos_user: id, picturefield)
// and the current request's user.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stubs.platform.DataStore;

public final class UserServiceHelper {

    /** The avatar of a user without a picture, when a default is asked for. */
    public static final String DEFAULT_AVATAR = "/images/pc/emotion/default_person_82_82.png";

    private UserServiceHelper() {
    }

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** Avatar paths of the stored users among the ids; a user without a picture gets the default or none. */
    public static Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean useDefault) {
        Map<Long, String> paths = new HashMap<>();
        for (DynamicObject user : DataStore.load("bos_user", new QFilter[]{new QFilter("id", "in", userIds)}, null, 0, 0)) {
            String picture = user.getString("picturefield");
            if (picture != null && !picture.isEmpty()) {
                paths.put(user.getLong("id"), picture);
            } else if (useDefault) {
                paths.put(user.getLong("id"), DEFAULT_AVATAR);
            }
        }
        return paths;
    }
}
