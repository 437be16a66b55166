// Stand-in for the platform: the grayscale switch. Switching a feature on or off creates each
// publish class the project's grayscale settings (grayscale-publish.properties) name for it and
// calls its onOpen or onClose, in the order given; a failure stops the switch and is thrown.
package stubs.platform;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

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
        String classes = settings().getProperty(feature);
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

    private static Properties settings() {
        Properties properties = new Properties();
        try (InputStream in = GrayscaleSwitch.class.getClassLoader().getResourceAsStream(SETTINGS)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }
}
