/*
 * Holds, for one entity number, the field-name sets and base-data field map used to build a scene
 * query: extra normal and schedule fields, fields already queried, fields the scene needs, and
 * keys already present upstream. Every collection starts as an empty concurrent set or map with
 * initial capacity 16, so several threads can add to one instance without outside locking. Each
 * setter, however, replaces that collection with whatever the caller passes, which may be a
 * non-concurrent set or null.
 */
package kd.wtc.wtbs.business.ruleengine;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.extension.ConcurrentHashSet;

/**
 * @Description 场景查询属性
 */
public class SceneQueryPropMode implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances be read back while this value stays the
     * same; change it only when the serialized fields change incompatibly.
     */
    private static final long serialVersionUID = 4266212636618629111L;

    /**
     * 实体编码
     */
    private String entityNumber;

    /**
     * 额外需要查询的普通字段
     */
    private Set<String> extraQueryNormalFields = new ConcurrentHashSet(16);


    /**
     * 额外需要查询的排班字段
     */
    private Set<String> extraQueryScheduleFields = new ConcurrentHashSet(16);


    /**
     * 所有基础资料字段
     */
    Map<String, String> allBaseDataFields = new ConcurrentHashMap<>(16);

    /**
     * 已查询的普通字段
     */
    private Set<String> alreadyQueryNormalFields = new ConcurrentHashSet(16);

    /**
     * 已查询的排班字段
     */
    private Set<String> alreadyQueryPlanFields = new ConcurrentHashSet(16);


    /**
     * 需要查询的字段（当前场景需要查询的字段）
     */
    private Set<String> sceneQueryFields = new ConcurrentHashSet(16);

    /**
     * 已经存在的属性（上游已经支持）
     */
    private Set<String> existTableFiledKeySet = new ConcurrentHashSet(16);


    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * Getters return the held collections themselves, so callers add fields by mutating the
     * returned set rather than by calling a setter.
     */
    public Set<String> getExtraQueryNormalFields() {
        return extraQueryNormalFields;
    }

    public void setExtraQueryNormalFields(Set<String> extraQueryNormalFields) {
        this.extraQueryNormalFields = extraQueryNormalFields;
    }


    public Set<String> getAlreadyQueryPlanFields() {
        return alreadyQueryPlanFields;
    }

    public void setAlreadyQueryPlanFields(Set<String> alreadyQueryPlanFields) {
        this.alreadyQueryPlanFields = alreadyQueryPlanFields;
    }

    public Set<String> getExtraQueryScheduleFields() {
        return extraQueryScheduleFields;
    }

    public void setExtraQueryScheduleFields(Set<String> extraQueryScheduleFields) {
        this.extraQueryScheduleFields = extraQueryScheduleFields;
    }

    /**
     * Returns the live map; allBaseDataFields is package-private, so code in this package can also
     * reach it directly without this getter.
     */
    public Map<String, String> getAllBaseDataFields() {
        return allBaseDataFields;
    }

    public void setAllBaseDataFields(Map<String, String> allBaseDataFields) {
        this.allBaseDataFields = allBaseDataFields;
    }

    public Set<String> getSceneQueryFields() {
        return sceneQueryFields;
    }

    public void setSceneQueryFields(Set<String> sceneQueryFields) {
        this.sceneQueryFields = sceneQueryFields;
    }

    public Set<String> getAlreadyQueryNormalFields() {
        return alreadyQueryNormalFields;
    }

    public void setAlreadyQueryNormalFields(Set<String> alreadyQueryNormalFields) {
        this.alreadyQueryNormalFields = alreadyQueryNormalFields;
    }

    public Set<String> getExistTableFiledKeySet() {
        return existTableFiledKeySet;
    }

    public void setExistTableFiledKeySet(Set<String> existTableFiledKeySet) {
        this.existTableFiledKeySet = existTableFiledKeySet;
    }
}
