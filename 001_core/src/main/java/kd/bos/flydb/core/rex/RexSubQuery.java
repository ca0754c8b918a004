/*
 * Expression node that wraps a relational subquery together with the operator applying it and a
 * result type; its kind is taken from the operator. The digest is cached as the query's string
 * form in parentheses and is rebuilt whenever the query is replaced, so getDigest stays in step
 * with the query.
 */
package kd.bos.flydb.core.rex;

import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;

public class RexSubQuery implements RexNode {

    private SqlOperator operator;

    private RelNode query;

    private DataType type;

    private String digest;

    public RexSubQuery(SqlOperator operator, RelNode query, DataType type) {
        this.operator = operator;
        this.query = query;
        this.type = type;
        buildDigest();
    }

    @Override
    public <T> T accept(RexNodeVisitor<T> visitor) {
        return visitor.visitRexSubQuery(this);
    }

    @Override
    public void accept(RexNodeVisitor1 visitor1) {
        visitor1.visitRexSubQuery(this);
    }

    /**
     * Requires a non-null query because it calls toString on it, which is why the constructor and
     * setQuery call it only after assigning query.
     */
    public final void buildDigest() {
        digest = String.format("(%s)", query.toString());
    }

    @Override
    public DataType getType() {
        return type;
    }

    @Override
    public SqlKind getKind() {
        return operator.getKind();
    }

    @Override
    public String getDigest() {
        return digest;
    }

    public RelNode getQuery() {
        return query;
    }

    public void setQuery(RelNode query) {
        this.query = query;
        buildDigest();
    }

    public SqlOperator getOperator() {
        return operator;
    }
}
