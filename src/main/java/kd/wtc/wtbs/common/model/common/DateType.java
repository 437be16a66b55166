/*
 * The date type of a roster day (wtbd_datetype): id, number and name, the name in Chinese and in
 * all its languages, and a description.
 */
package kd.wtc.wtbs.common.model.common;

import java.io.Serializable;

import kd.bos.dataentity.entity.OrmLocaleValue;

public class DateType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final String number;
    private final String name;
    private final String chineseName;
    private final String description;
    private final OrmLocaleValue multiLangName;

    public DateType(long id, String number, String name, String description) {
        this(id, number, name, null, description, null);
    }

    public DateType(long id, String number, String name, String chineseName, String description,
                    OrmLocaleValue multiLangName) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.chineseName = chineseName;
        this.description = description;
        this.multiLangName = multiLangName;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
