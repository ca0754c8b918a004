package kd.bos.flydb.common.config;

/**
 * A named setting: its key, what it means, its default (null when it has none) and the type its
 * values must parse as (String, Integer, Long or Boolean).
 */
public interface Option {

    String key();

    String desc();

    /**
     * Text form of the default, parsed by the typed getters of Configuration.
     */
    String defaultValue();

    Class<?> type();
}
