/*
 * Small readers of data rows and form parameters.
 */
package kd.wtc.wtbs.business.util;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /**
     * The id in a base data field: the id of the referred row when the field holds a row, the
     * number itself when it holds an id, and 0 when the row, the field or its value is missing.
     */
    public static long getBaseDataId(DynamicObject dy, String field) {
        if (dy == null || field == null) {
            return 0L;
        }
        Object value = dy.get(field);
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return pk instanceof Number ? ((Number) pk).longValue() : pk == null ? 0L : Long.parseLong(pk.toString());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("-?\\d+")) {
            return Long.parseLong((String) value);
        }
        return 0L;
    }

    /** The custom parameter of the form as a long, or null when it is missing or blank. */
    public static Long getLongPramsFromShowParameter(FormShowParameter parameter, String key) {
        Object value = parameter.getCustomParam(key);
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    /** The entity that the bill form edits (its form configuration's entity). */
    public static String getEntityId(BillShowParameter parameter) {
        return parameter.getFormConfig().getEntityTypeId();
    }

    /**
     * Whether the form metadata of the entity has been extended: some form metadata names it as
     * its master (masterid). An entity without form metadata is not extended.
     */
    public static boolean metaEntityIsExpand(String entityNumber) {
        String metaId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form);
        if (metaId == null) {
            return false;
        }
        return new HRBaseServiceHelper(MetadataDao.FORM_META).isExists(new QFilter[]{new QFilter("masterid", "=", metaId)});
    }
}
