// Stands in for the host platform's class kd.bos.xdb.sharding.config.MainTableConfig (only the members flydb calls).
package kd.bos.xdb.sharding.config;

/**
 * The sharding configuration of an entity's main table.
 */
public class MainTableConfig {
    private final boolean enabled;

    public MainTableConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
