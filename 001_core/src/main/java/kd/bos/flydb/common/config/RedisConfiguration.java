package kd.bos.flydb.common.config;

import kd.bos.flydb.common.util.RedisMap;

/**
 * Option values of one id (a session, or a statement of a session) kept in one Redis hash, so
 * every node and every object built with the same id sees the same values.
 */
public class RedisConfiguration implements Configuration {

    private final RedisMap values;

    public RedisConfiguration(String id) {
        // The class name is the prefix, so every such hash is keyed by this class name, ':' and
        // the id.
        this.values = new RedisMap(RedisConfiguration.class.getName(), id);
    }

    @Override
    public String get(Option option) {
        return values.get(option.key());
    }

    /**
     * A null value removes the option's value, so reads fall back to the next layer.
     */
    public void setString(Option option, String value) {
        if (value == null) {
            values.remove(option.key());
        } else {
            values.put(option.key(), value);
        }
    }

    public void setLong(Option option, long value) {
        setString(option, String.valueOf(value));
    }

    /**
     * Sets a value given as text, refusing one that does not parse as the option's type.
     */
    public void set(Option option, String value) {
        Class<?> type = option.type();
        if (type == Integer.class) {
            // Called only so bad text throws NumberFormatException before anything is stored; the
            // result is dropped.
            Integer.parseInt(value);
        } else if (type == Long.class) {
            Long.parseLong(value);
        } else if (type == Boolean.class && !"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
            throw new IllegalArgumentException("not a boolean: " + value);
        }
        setString(option, value);
    }

    public void copyOption(Option option, Configuration from) {
        // Copies the effective value, default included, so the copy stops following later changes
        // of the source; a null result clears the option.
        setString(option, from.getString(option));
    }

    public void release() {
        // Deletes the whole hash for every holder of this id, not just this object's view.
        values.release();
    }
}
