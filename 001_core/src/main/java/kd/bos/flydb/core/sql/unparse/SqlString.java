package kd.bos.flydb.core.sql.unparse;

/**
 * SQL text written back from a node tree.
 */
public class SqlString {

    /**
     * Kept exactly as the writer built it; nothing is added or trimmed here.
     */
    private final String sql;

    public SqlString(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
