/*
 * Builds and saves test rows through the platform's business-data helpers. row fills a new
 * DynamicObject of the entity from alternating field names and values, save persists that row, and
 * id reads back its primary key. date and time turn ISO text into Dates in the system default
 * zone.
 */
package kd.wtc.wtbs.business;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Test rows saved through the platform API: save("entity", "field", value, ...). */
public final class StoreRows {

    private StoreRows() {
    }

    public static DynamicObject row(String entity, Object... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        // Pairs are read two at a time and each name is cast to String. An odd count fails on the
        // last name with an ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return row;
    }

    public static DynamicObject save(String entity, Object... fieldsAndValues) {
        DynamicObject row = row(entity, fieldsAndValues);
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    public static long id(DynamicObject row) {
        // Assumes the primary key is a number, as it is for rows returned by save.
        return ((Number) row.getPkValue()).longValue();
    }

    public static Date date(String isoDate) {
        // Midnight at the start of that day in the system default zone. Tests that read dates back
        // convert them in the same zone.
        return Date.from(LocalDate.parse(isoDate).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date time(String isoDateTime) {
        return Date.from(LocalDateTime.parse(isoDateTime).atZone(ZoneId.systemDefault()).toInstant());
    }
}
