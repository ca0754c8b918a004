// Stands in for the host platform's class kd.bos.util.ConfigurationUtil; settings are Java system properties.
package kd.bos.util;

import java.util.function.Consumer;

/**
 * Reads the system property once; if it is set, the observer gets its value (Boolean or Integer).
 * Unset, the caller's current value stays.
 */
public final class ConfigurationUtil {

    private ConfigurationUtil() {
    }

    public static void observeBoolean(String key, boolean current, Consumer<Object> observer) {
        String value = System.getProperty(key);
        if (value != null) {
            observer.accept(Boolean.parseBoolean(value.trim()));
        }
    }

    public static void observeInteger(String key, int current, Consumer<Object> observer) {
        String value = System.getProperty(key);
        if (value != null) {
            observer.accept(Integer.parseInt(value.trim()));
        }
    }
}
