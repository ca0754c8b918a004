// Stands in for the host platform's class kd.bos.xdb.tablemanager.TableName (only the members flydb calls).
package kd.bos.xdb.tablemanager;

/**
 * A table name, possibly of a shard: shard n of table t is named t$n.
 */
public class TableName {
    private static final char SHARD_MARK = '$';

    private final String originalName;
    private final long shardingIndex;

    private TableName(String originalName, long shardingIndex) {
        this.originalName = originalName;
        this.shardingIndex = shardingIndex;
    }

    /**
     * Parses t$n as shard n of t; any other name is the table itself, with index 0.
     */
    public static TableName of(String name) {
        int mark = name.lastIndexOf(SHARD_MARK);
        if (mark > 0 && mark < name.length() - 1) {
            try {
                return new TableName(name.substring(0, mark), Long.parseLong(name.substring(mark + 1)));
            } catch (NumberFormatException e) {
                // not a shard name
            }
        }
        return new TableName(name, 0);
    }

    public long getShardingIndex() {
        return shardingIndex;
    }

    /**
     * The name of shard {@code index} of this table.
     */
    public String getShardingTable(long index) {
        return originalName + SHARD_MARK + index;
    }
}
