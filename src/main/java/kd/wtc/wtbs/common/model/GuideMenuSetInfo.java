/*
 * One guide-menu node (a wtbs_guidemenuset row): its place in the tree and the form it opens.
 */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Every field is final and filled once in the constructor. Changes made later to the source
 * DynamicObject do not reach this object.
 */
public class GuideMenuSetInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final String number;
    private final String longNumber;
    private final String name;
    private final int level;
    private final int index;
    private final boolean leaf;
    private final String openEntity;
    private final String openType;
    private final long parentId;
    private final boolean enable;
    private final boolean sysPreset;

    /**
     * menuDy must not be null. Each value is read by property name, so a renamed property in the
     * entity breaks this constructor.
     */
    public GuideMenuSetInfo(DynamicObject menuDy) {
        this.id = menuDy.getLong("id");
        this.number = menuDy.getString("number");
        this.longNumber = menuDy.getString("longnumber");
        this.name = menuDy.getString("name");
        this.level = menuDy.getInt("level");
        this.index = menuDy.getInt("index");
        this.leaf = menuDy.getBoolean("isleaf");
        // Read through the "openentity.id" path, so this holds the referred form's id as a string,
        // not the form object.
        this.openEntity = menuDy.getString("openentity.id");
        this.openType = menuDy.getString("opentype");
        // Read through the "parent.id" path of the parent reference, as a long.
        this.parentId = menuDy.getLong("parent.id");
        this.enable = menuDy.getBoolean("enable");
        this.sysPreset = menuDy.getBoolean("issyspreset");
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public int getIndex() {
        return index;
    }

    public long getParentId() {
        return parentId;
    }
}
