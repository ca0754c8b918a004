/*
 * Represents a join of two relations as a call node with five operands: left input, join type
 * literal, condition type literal, right input and join condition. Operands can be read and
 * replaced by fixed index through getOperand and setOperand, or read by name through the getters.
 * The join operator is resolved once when the node is built, and visitors are dispatched to
 * visitSqlJoin.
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

/**
 * 连接（指关系运算）
 */
public class SqlJoin extends SqlCall {
    // ~ Static fields/initializers ---------------------------------------------

    public static final int LEFT_OPERAND = 0;

    /**
     * Indices 0 to 4 must match the element order of getOperandList and the cases of getOperand
     * and setOperand, so changing one of these means changing all three.
     */
    public static final int JOIN_TYPE_OPERAND = 1;

    public static final int CONDITION_TYPE_OPERAND = 2;

    public static final int RIGHT_OPERAND = 3;

    public static final int CONDITION_OPERAND = 4;

    private static final int OPERAND_COUNT = 5;

    // ~ Instance fields --------------------------------------------------------

    private SqlNode left;

    private SqlLiteral joinType;

    private SqlLiteral conditionType;

    private SqlNode right;

    private SqlNode condition;

    /**
     * Resolved once from the JOIN kind in the constructor and never touched by setOperand, so
     * replacing operands keeps the same operator.
     */
    private final SqlOperator sqlOperator;

    public SqlJoin(SqlParserPosition pos, SqlNode left, SqlLiteral joinType, SqlLiteral conditionType,
                   SqlNode right, SqlNode condition) {
        super(pos, SqlKind.JOIN);
        this.left = left;
        this.joinType = joinType;
        this.conditionType = conditionType;
        this.right = right;
        this.condition = condition;
        this.sqlOperator = SqlOperators.of(SqlKind.JOIN);
    }

    @Override
    public SqlOperator getOperator() {
        return sqlOperator;
    }

    @Override
    public List<SqlNode> getOperandList() {
        // Builds a new list on each call, so editing the returned list does not change the node.
        // Null operands, such as a missing condition, are kept as null entries.
        return Lists.newArrayList(left, joinType, conditionType, right, condition);
    }

    @Override
    public int getOperandCount() {
        return OPERAND_COUNT;
    }

    @Override
    public SqlNode getOperand(int i) {
        switch (i) {
            case LEFT_OPERAND:
                return left;
            case JOIN_TYPE_OPERAND:
                return joinType;
            case CONDITION_TYPE_OPERAND:
                return conditionType;
            case RIGHT_OPERAND:
                return right;
            case CONDITION_OPERAND:
                return condition;
            default:
                // Any index outside 0 to 4 fails here, matching the operand count of five.
                throw Exceptions.of(ErrorCode.Unexpected);
        }
    }

    @Override
    public void setOperand(int i, SqlNode operand) {
        switch (i) {
            case LEFT_OPERAND:
                this.left = operand;
                break;
            case JOIN_TYPE_OPERAND:
                // The two type slots hold literals, so passing any other node kind here fails with
                // a ClassCastException.
                this.joinType = (SqlLiteral) operand;
                break;
            case CONDITION_TYPE_OPERAND:
                this.conditionType = (SqlLiteral) operand;
                break;
            case RIGHT_OPERAND:
                this.right = operand;
                break;
            case CONDITION_OPERAND:
                this.condition = operand;
                break;
            default:
                throw Exceptions.of(ErrorCode.Unexpected);
        }
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        return visitor.visitSqlJoin(this);
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {

    }
    // ~ Properties -------------------------------------------------------------

    /**
     * Returns the left side of the join.
     */
    public SqlNode getLeft() {
        return left;
    }

    /**
     * Returns a {@link SqlLiteral} describing the join type.
     */
    public SqlLiteral getJoinType() {
        return joinType;
    }

    /**
     * Returns the right side of the join.
     */
    public SqlNode getRight() {
        return right;
    }

    /**
     * Returns a {@link SqlLiteral} describing the condition type.
     */
    public SqlLiteral getConditionType() {
        return conditionType;
    }

    /**
     * Returns the join condition.
     */
    public SqlNode getCondition() {
        return condition;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is object identity, so two joins built from the same operands are still
        // unequal.
        return this == o;
    }

    @Override
    public int hashCode() {
        // The hash is derived from the current operands, so it changes after any setOperand call.
        return Objects.hashCode(left, joinType, conditionType, right, condition, sqlOperator);
    }
}
