package kd.bos.flydb.core.sql.tree;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * <pre>
 * 	CASE <value> | <predicate>
 *    WHEN <when_value> | <when_predicate> THEN <then_result>
 *    [WHEN ...]
 *    [ELSE <else_result>]
 *    END
 * </pre>
 */
public class SqlCase extends SqlCall {

	/**
	 * These indexes fix the operand order used by getOperandList, getOperand and setOperand.
	 */
	public static final int VALUE_OPERAND = 0;
	public static final int WHEN_OPERAND = 1;
	public static final int THEN_OPERAND = 2;
	public static final int ELSE_OPERAND = 3;
	private static final int OPERAND_COUNT = 4;
	private SqlNode valueNode;
	private SqlNodeList whenList;
	private SqlNodeList thenList;
	private SqlNode elseClause;
	private final SqlOperator sqlOperator;

	/**
	 * Instantiates a new Sql case.
	 *
	 * @param position   the position
	 * @param valueNode  the value node
	 * @param whenList   the when list
	 * @param thenList   the then list
	 * @param elseClause the else clause
	 */
	public SqlCase(SqlParserPosition position, SqlNode valueNode, SqlNodeList whenList, SqlNodeList thenList, SqlNode elseClause) {
		super(position, SqlKind.CASE);
		this.valueNode = valueNode;
		this.whenList = whenList;
		this.thenList = thenList;
		this.elseClause = elseClause;
		this.sqlOperator = SqlOperators.of(SqlKind.CASE);
	}

	@Override
	public SqlOperator getOperator() {
		return sqlOperator;
	}

	@Override
	public List<SqlNode> getOperandList() {
		// A fresh list is built on each call, so changing it does not alter this node; use
		// setOperand instead.
		return Lists.newArrayList(valueNode, whenList, thenList, elseClause);
	}

	@Override
	public int getOperandCount() {
		// Always four, even when the value or else operand is null.
		return OPERAND_COUNT;
	}

	@Override
	public void setOperand(int i, SqlNode operand) {
		switch (i) {
			case VALUE_OPERAND:
				this.valueNode = operand;
				break;
			case WHEN_OPERAND:
				// The when and then operands must be SqlNodeList, otherwise the cast throws
				// ClassCastException.
				this.whenList = (SqlNodeList) operand;
				break;
			case THEN_OPERAND:
				this.thenList = (SqlNodeList) operand;
				break;
			case ELSE_OPERAND:
				this.elseClause = operand;
				break;
			default:
				// Indexes outside 0 to 3 are rejected.
				throw Exceptions.of(ErrorCode.Unexpected);
		}
	}

	@Override
	public SqlNode getOperand(int i) {
		switch (i) {
			case VALUE_OPERAND:
				return this.valueNode;
			case WHEN_OPERAND:
				return this.whenList;
			case THEN_OPERAND:
				return this.thenList;
			case ELSE_OPERAND:
				return this.elseClause;
		}
		throw Exceptions.of(ErrorCode.Unexpected);
	}

	@Override
	public <T> T accept(ASTVisitor<T> visitor) {
		return visitor.visitSqlCase(this);
	}

	@Override
	public void validate(SqlValidator validator, SqlValidatorScope scope) {

	}

	/**
	 * Create switched sql case.
	 *
	 * @param pos        the pos
	 * @param value      the value
	 * @param whenList   the when list
	 * @param thenList   the then list
	 * @param elseClause the else clause
	 * @return the sql case
	 */
	public static SqlCase createSwitched(SqlParserPosition pos, SqlNode value, SqlNodeList whenList,
										 SqlNodeList thenList, SqlNode elseClause) {
		// A simple CASE is rewritten into a searched one: each WHEN value becomes value = when, or
		// value IN list when the WHEN is a list, e.g. CASE x WHEN 1 becomes WHEN x = 1.
		if (null != value) {
			// whenList is modified in place, so the caller's list holds the rewritten predicates
			// afterwards.
			for (int i = 0; i < whenList.size(); i++) {
				SqlNode e = whenList.get(i);
				SqlCall call;
				if (e instanceof SqlNodeList) {
					call = new SqlBasicCall(pos, SqlKind.IN, SqlOperators.of(SqlKind.IN), Lists.newArrayList(value, e));
				} else {
					call = new SqlBasicCall(pos, SqlKind.EQUALS, SqlOperators.of(SqlKind.EQUALS), Lists.newArrayList(value, e));
				}
				whenList.set(i, call);
			}
		}

		// A missing ELSE becomes a null literal of null type, so the else operand is never null
		// here.
		if (null == elseClause) {
			elseClause = new SqlLiteral(pos, null, DataTypeFactory.instance.buildNullType());
		}
		// The value is dropped because it is now part of every WHEN predicate.
		return new SqlCase(pos, null, whenList, thenList, elseClause);
	}
}
