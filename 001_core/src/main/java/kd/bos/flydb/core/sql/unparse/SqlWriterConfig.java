/*
 * Carries the three settings SqlPrettyWriter reads while writing: the dialect, whether operands
 * always get parentheses, and whether keywords are printed in lower case. A writer holds one
 * config for its whole life.
 */
package kd.bos.flydb.core.sql.unparse;

/**
 * Immutable settings of a SqlPrettyWriter; each with-method returns a changed copy.
 */
public final class SqlWriterConfig {

    private final SqlDialect dialect;
    private final boolean alwaysUseParentheses;
    private final boolean keywordsLowerCase;

    /**
     * Package-private, so code outside this package starts from SqlPrettyWriter.config() and
     * derives variants through the with-methods.
     */
    SqlWriterConfig(SqlDialect dialect, boolean alwaysUseParentheses, boolean keywordsLowerCase) {
        this.dialect = dialect;
        this.alwaysUseParentheses = alwaysUseParentheses;
        this.keywordsLowerCase = keywordsLowerCase;
    }

    public SqlWriterConfig withDialect(SqlDialect dialect) {
        return new SqlWriterConfig(dialect, alwaysUseParentheses, keywordsLowerCase);
    }

    public SqlWriterConfig withAlwaysUseParentheses(boolean alwaysUseParentheses) {
        return new SqlWriterConfig(dialect, alwaysUseParentheses, keywordsLowerCase);
    }

    public SqlWriterConfig withKeywordsLowerCase(boolean keywordsLowerCase) {
        return new SqlWriterConfig(dialect, alwaysUseParentheses, keywordsLowerCase);
    }

    /**
     * Package-private accessors read by SqlPrettyWriter. A dialect set to null through withDialect
     * is replaced by the standard dialect in the writer's getDialect.
     */
    SqlDialect dialect() {
        return dialect;
    }

    boolean alwaysUseParentheses() {
        return alwaysUseParentheses;
    }

    boolean keywordsLowerCase() {
        return keywordsLowerCase;
    }
}
