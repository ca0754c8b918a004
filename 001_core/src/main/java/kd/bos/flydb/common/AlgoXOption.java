/*
 * Options of a query's data-flow job, found by key through Options.getOption together with the
 * server and session options. A Configuration holding no JobName value answers "flydb" through
 * getString.
 */
package kd.bos.flydb.common;

import kd.bos.flydb.common.config.Option;

public enum AlgoXOption implements Option {

    JobName("flydb.algox.jobName", "flydb", "Name of the data-flow job of a query");

    private final String key;
    private final String defaultValue;
    private final String desc;

    AlgoXOption(String key, String defaultValue, String desc) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.desc = desc;
    }

    @Override
    public String key() {
        return key;
    }

    @Override
    public String desc() {
        return desc;
    }

    @Override
    public String defaultValue() {
        return defaultValue;
    }

    @Override
    public Class<?> type() {
        // Every constant of this enum is a String, so RedisConfiguration.set stores any text for
        // it without a parse check.
        return String.class;
    }
}
