/*
 * One revision-log row of a history-model record, as the history service returns it: the revised
 * data id, the operation, the user who revised it and when, and that user's avatar once loaded.
 */
package kd.wtc.wtbs.common.his;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class ReviseLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final Long dataId;
    private final String opName;
    private final Long userId;
    private final Date opTime;
    private final String description;
    private String avatar;

    /** Reads a log row: id, dataid, opname, creator, createtime, description. */
    public ReviseLog(DynamicObject logDy) {
        this.id = logDy.getLong("id");
        this.dataId = logDy.getLong("dataid");
        this.opName = logDy.getString("opname");
        this.userId = logDy.getLong("creator");
        this.opTime = logDy.getDate("createtime");
        this.description = logDy.getString("description");
    }

    public Long getId() {
        return id;
    }

    public String getOpName() {
        return opName;
    }

    public Long getUserId() {
        return userId;
    }

    public String getDescription() {
        return description;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
