package kd.bos.flydb.core.sql.tree;

/**
 * Holds the position and kind shared by all nodes; both are set at construction (a SqlBasicCall's
 * kind then follows a new operator) and read through the getters.
 */
public abstract class SqlNodeBase implements SqlNode {

    protected SqlParserPosition position;

    protected SqlKind sqlKind;

    public SqlNodeBase(SqlParserPosition position, SqlKind sqlKind) {
        this.position = position;
        this.sqlKind = sqlKind;
    }

    @Override
    public SqlKind getKind() {
        return sqlKind;
    }

    @Override
    public SqlParserPosition getPosition() {
        return position;
    }
}
