/*
 * Checks the constraints a bean declares on its fields: every field marked @NotNull (in the class
 * and its superclasses) must hold a value; the first one without fails with a business exception.
 */
package kd.wtc.wtbs.common.helper;

import java.lang.reflect.Field;

import javax.validation.constraints.NotNull;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

public final class WTCValidatorHelper {

    private WTCValidatorHelper() {
    }

    public static void verify(Object bean) {
        for (Class<?> type = bean.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!field.isAnnotationPresent(NotNull.class)) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(bean);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (value == null) {
                    throw new KDBizException(ResManager.loadKDString("%s不能为空。", "WTCValidatorHelper_0",
                            "wtc-wtbs-common", field.getName()));
                }
            }
        }
    }
}
