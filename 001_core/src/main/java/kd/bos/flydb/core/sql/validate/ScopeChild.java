/*
 * Keeps one entry of a validator scope: its ordinal, its alias and its namespace. All three are
 * final fields set only by the constructor.
 */
package kd.bos.flydb.core.sql.validate;

public class ScopeChild {
    private final int ordinal;
    private final String alias;
    private final SqlValidatorNamespace ns;

    public ScopeChild(int ordinal, String alias, SqlValidatorNamespace ns) {
        this.ordinal = ordinal;
        this.alias = alias;
        this.ns = ns;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public String getAlias() {
        return alias;
    }

    public SqlValidatorNamespace getNs() {
        return ns;
    }
}
