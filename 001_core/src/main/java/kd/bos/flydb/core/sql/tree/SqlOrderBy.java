/*
 * Wraps a query together with its ORDER BY list, offset and limit as a four-operand call node.
 * Operands are accessed by fixed index or through the getters, and the ORDER_BY operator is
 * resolved once at construction. Visitors are dispatched to visitSqlOrderBy, and validation
 * currently does nothing.
 */
package kd.bos.flydb.core.sql.tree;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class SqlOrderBy extends SqlCall {

    /**
     * Indices 0 to 3 must line up with getOperandList and both switch statements below.
     */
    public static final int QUERY_OPERAND = 0;

    public static final int ORDER_OPERAND = 1;

    public static final int OFFSET_OPERAND = 2;

    public static final int LIMIT_OPERAND = 3;

    private static final int OPERAND_COUNT = 4;

    private SqlNode query;

    /**
     * The only operand with a narrowed type, so setOperand casts its argument to a node list.
     */
    private SqlNodeList orderList;

    /**
     * Offset and limit are plain nodes and may be null when the clause is absent. getOperandList
     * keeps them as null entries.
     */
    private SqlNode offset;

    private SqlNode limit;

    private final SqlOperator sqlOperator;

    public SqlOrderBy(SqlParserPosition position, SqlNode query, SqlNodeList orderList,
                      SqlNode offset, SqlNode limit) {
        super(position, SqlKind.ORDER_BY);
        this.query = query;
        this.orderList = orderList;
        this.offset = offset;
        this.limit = limit;

        this.sqlOperator = SqlOperators.of(SqlKind.ORDER_BY);
    }

    @Override
    public int getOperandCount() {
        return OPERAND_COUNT;
    }

    @Override
    public SqlNode getOperand(int i) {
        switch (i) {
            case QUERY_OPERAND:
                return query;
            case ORDER_OPERAND:
                return orderList;
            case OFFSET_OPERAND:
                return offset;
            case LIMIT_OPERAND:
                return limit;
            default:
                throw Exceptions.of(ErrorCode.Unexpected);
        }
    }

    @Override
    public SqlOperator getOperator() {
        return sqlOperator;
    }

    @Override
    public List<SqlNode> getOperandList() {
        // Each call builds a new list, so callers cannot change the node through it.
        return Lists.newArrayList(query, orderList, offset, limit);
    }

    @Override
    public void setOperand(int i, SqlNode node) {
        switch (i) {
            case QUERY_OPERAND:
                this.query = node;
                break;
            case ORDER_OPERAND:
                this.orderList = (SqlNodeList) node;
                break;
            case OFFSET_OPERAND:
                this.offset = node;
                break;
            case LIMIT_OPERAND:
                this.limit = node;
                break;
            default:
                // A bad index here throws UnsupportedOperationException, while getOperand throws
                // the Unexpected error code, so callers see different exception types.
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {

    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        return visitor.visitSqlOrderBy(this);
    }

    public SqlNode getQuery() {
        return query;
    }

    public SqlNodeList getOrderList() {
        return orderList;
    }

    public SqlNode getOffset() {
        return offset;
    }

    public SqlNode getLimit() {
        return limit;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is identity only, while the hash follows the current operands and so shifts
        // after setOperand.
        return this == o;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(query, orderList, offset, limit, sqlOperator);
    }
}
