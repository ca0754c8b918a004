// Stands in for the host platform's class kd.bos.xdb.XDBConfig (only the members flydb calls).
package kd.bos.xdb;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.EntityDefinitions;
import kd.bos.xdb.sharding.config.MainTableConfig;

/**
 * Table sharding, answered from the entity definitions: an entity may list the shard tables of its main table.
 * The setting xdb.enabled (default true) turns sharding off when "false".
 */
public class XDBConfig {
    public static final String ENABLED = "xdb.enabled";

    private static final ShardingConfigProvider CONFIG_PROVIDER = new ShardingConfigProvider();
    private static final TableManager TABLE_MANAGER = new TableManager();

    public static boolean isXDBEnabled() {
        return Boolean.parseBoolean(System.getProperty(ENABLED, "true"));
    }

    public static ShardingConfigProvider getShardingConfigProvider() {
        return CONFIG_PROVIDER;
    }

    public static TableManager getTableManager() {
        return TABLE_MANAGER;
    }

    /**
     * The sharding configuration of each top-level entity.
     */
    public static class ShardingConfigProvider {

        /**
         * Null when no such entity exists; enabled when sharding is on and the entity's main table has shards.
         */
        public MainTableConfig getConfigByEntity(String entityName) {
            IDataEntityType type = EntityDefinitions.get().find(entityName);
            if (type == null) {
                return null;
            }
            return new MainTableConfig(isXDBEnabled() && !TABLE_MANAGER.shards(type.getAlias()).isEmpty());
        }
    }

    /**
     * The shard tables of each physical table.
     */
    public static class TableManager {

        /**
         * Empty when the table is not sharded.
         */
        public String[] getShardingTable(String tableName) {
            return shards(tableName).toArray(new String[0]);
        }

        List<String> shards(String tableName) {
            return EntityDefinitions.get().shardTables(tableName);
        }
    }
}
