// Stand-in for the platform: the grayscale switch. Switching a feature on or off creates each
// publish class the project's grayscale settings (grayscale-publish.properties) name for it and
// calls its onOpen or onClose, in the order given; a failure stops the switch and is thrown.
package stubs.platform;

import java.lang.reflect.InvocationTargetException;

public final class GrayscaleSwitch {

    private static final String SETTINGS = "grayscale-publish.properties";

    private GrayscaleSwitch() {
    }

    public static void open(String feature) {
        flip(feature, "onOpen");
    }

    public static void close(String feature) {
        flip(feature, "onClose");
    }

    private static void flip(String feature, String method) {
        String classes = Host.settings(SETTINGS).getProperty(feature);
        if (classes == null) {
            throw new IllegalArgumentException("no grayscale feature " + feature);
        }
        for (String className : classes.split(",")) {
            try {
                Object publish = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
                publish.getClass().getMethod(method).invoke(publish);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot call " + method + " of " + className, e);
            }
        }
    }
}
