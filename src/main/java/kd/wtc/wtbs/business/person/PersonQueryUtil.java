/*
 * Adds a field to a comma-separated select-field string unless an identical field is already
 * there. An empty or null string is returned unchanged, so callers only get the extra field when
 * they pass at least one field of their own.
 */
package kd.wtc.wtbs.business.person;

import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 查询工具类
 *
 */
class PersonQueryUtil {
    /**
     * 将新字段selectFiledItem 拼接到原有字段selectFiled中并以","分隔。原有字段selectFiled中有完全匹配的字段则不变
     *
     * @param selectFiled     原有字段，同数据表中查询字符串
     * @param selectFiledItem 新字段
     * @return 拼接后的字段
     */
    public static String appendIfNoContains(String selectFiled, String selectFiledItem) {
        String selectFiledStr = selectFiled;
        if (WTCStringUtils.isNotEmpty(selectFiled)) {
            String[] selectFiledItemArray = selectFiled.split(",");
            boolean contains = false;
            for (String selectField : selectFiledItemArray) {
                // Only the existing items are trimmed; the new item is compared exactly as given.
                // For example, "id, name" with "name" is left unchanged, because " name" trims to
                // "name". "id,name" with "employee.id" becomes "id,name,employee.id".
                if (selectField.trim().equals(selectFiledItem)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                selectFiledStr = selectFiled + "," + selectFiledItem;
            }
            return selectFiledStr;
        } else {
            // 为空不拼接字段
            return selectFiledStr;
        }
    }
}
