// Stand-in for the platform: what a test or example granted to users (view rights on forms,
// admin orgs per permission item, data rules) and which entities ignore data rules. The permission
// service helpers and the hrcs stand-ins answer from here; nothing is granted unless set.
package stubs.platform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.query.QFilter;

public final class Permissions {

    /** Admin orgs granted to a user for one app, entity and permission item. */
    public static final class OrgGrant {
        public final boolean allOrgs;
        public final Set<Long> orgIds;
        public final Set<Long> withSubOrgIds;

        OrgGrant(boolean allOrgs, Collection<Long> orgIds, Collection<Long> withSubOrgIds) {
            this.allOrgs = allOrgs;
            this.orgIds = new LinkedHashSet<>(orgIds);
            this.withSubOrgIds = new LinkedHashSet<>(withSubOrgIds);
        }
    }

    private static final Set<Long> SUPER_USERS = ConcurrentHashMap.newKeySet();
    private static final Set<String> VIEW = ConcurrentHashMap.newKeySet();
    private static final Map<String, OrgGrant> ORGS = new ConcurrentHashMap<>();
    private static final Map<String, QFilter> DATA_RULES = new ConcurrentHashMap<>();
    private static final Set<String> IGNORE_DATA_RULE = ConcurrentHashMap.newKeySet();

    private Permissions() {
    }

    public static void reset() {
        SUPER_USERS.clear();
        VIEW.clear();
        ORGS.clear();
        DATA_RULES.clear();
        IGNORE_DATA_RULE.clear();
    }

    private static String key(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part == null ? "" : part.toString().toLowerCase()).append('|');
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ grants (tests, example)

    public static void grantSuperUser(long userId) {
        SUPER_USERS.add(userId);
    }

    /** View right of a user on a form (entity) of an app. */
    public static void grantView(long userId, String appId, String formId) {
        VIEW.add(key(userId, appId, formId));
    }

    /** Admin orgs of a user for an app, entity and permission item; orgs in withSub include their subordinates. */
    public static void grantOrgs(long userId, String appId, String entity, String permItemId, Collection<Long> orgIds,
                                 Collection<Long> withSubOrgIds) {
        ORGS.put(key(userId, appId, entity, permItemId), new OrgGrant(false, orgIds, withSubOrgIds));
    }

    public static void grantAllOrgs(long userId, String appId, String entity, String permItemId) {
        ORGS.put(key(userId, appId, entity, permItemId), new OrgGrant(true, new ArrayList<>(), new ArrayList<>()));
    }

    /** The data rule (row filter) of a user on an entity. */
    public static void setDataRule(long userId, String entity, QFilter rule) {
        DATA_RULES.put(key(userId, entity), rule);
    }

    public static void ignoreDataRule(String appId, String entity) {
        IGNORE_DATA_RULE.add(key(appId, entity));
    }

    // ------------------------------------------------------------------ answers

    public static boolean isSuperUser(long userId) {
        return SUPER_USERS.contains(userId);
    }

    public static boolean hasView(long userId, String appId, String formId) {
        return isSuperUser(userId) || VIEW.contains(key(userId, appId, formId));
    }

    /** The grant, or null when nothing was granted (a super user has all orgs). */
    public static OrgGrant orgs(long userId, String appId, String entity, String permItemId) {
        OrgGrant grant = ORGS.get(key(userId, appId, entity, permItemId));
        if (grant == null && isSuperUser(userId)) {
            return new OrgGrant(true, new ArrayList<>(), new ArrayList<>());
        }
        return grant;
    }

    /** The user's rule, a fresh copy each time (callers add their own conditions to it). */
    public static QFilter dataRule(long userId, String entity) {
        QFilter rule = DATA_RULES.get(key(userId, entity));
        return rule == null ? null : copyOf(rule);
    }

    private static QFilter copyOf(QFilter rule) {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
                out.writeObject(rule);
            }
            try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
                return (QFilter) in.readObject();
            }
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot copy data rule " + rule, e);
        }
    }

    public static boolean isIgnoreDataRule(String appId, String entity) {
        return IGNORE_DATA_RULE.contains(key(appId, entity));
    }
}
