package kd.bos.flydb.common.config;

/**
 * Option values of one scope. The typed getters fall back to the option's default when the scope
 * holds no value.
 */
public interface Configuration {

    /**
     * The value this configuration holds for the option, or null when it holds none.
     */
    String get(Option option);

    default String getString(Option option) {
        String value = get(option);
        return value != null ? value : option.defaultValue();
    }

    /**
     * Never null: an option without value and default gives "".
     */
    default String getAsString(Option option) {
        String value = getString(option);
        return value != null ? value : "";
    }

    default long getLong(Option option) {
        // Throws NumberFormatException when both the value and the default are missing, or the
        // text is not a number.
        return Long.parseLong(getString(option));
    }

    default int getInt(Option option) {
        return Integer.parseInt(getString(option));
    }

    default boolean getBool(Option option) {
        // Any text other than "true" in any letter case, null included, reads as false.
        return Boolean.parseBoolean(getString(option));
    }
}
