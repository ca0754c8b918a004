package kd.bos.flydb.core.sql.tree;

import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * The type Sql basic call.
 */
public class SqlBasicCall extends SqlCall {
	/**
	 * The Operand list.
	 */
	private final List<SqlNode> operandList = new ArrayList<>();
	/**
	 * The Sql operator.
	 */
	private SqlOperator sqlOperator;

	/**
	 * Instantiates a new Sql basic call.
	 *
	 * @param position    the position
	 * @param sqlKind     the sql kind
	 * @param sqlOperator the sql operator
	 * @param operands    the operands
	 */
	public SqlBasicCall(SqlParserPosition position, SqlKind sqlKind, SqlOperator sqlOperator, SqlNode... operands) {
		// The varargs array is wrapped, then copied into the operand list by the list constructor.
		this(position, sqlKind, sqlOperator, Arrays.asList(operands));
	}

	/**
	 * Instantiates a new Sql basic call.
	 *
	 * @param position    the position
	 * @param sqlKind     the sql kind
	 * @param sqlOperator the sql operator
	 * @param operands    the operands
	 */
	public SqlBasicCall(SqlParserPosition position, SqlKind sqlKind, SqlOperator sqlOperator, List<SqlNode> operands) {
		super(position, sqlKind);
		this.sqlOperator = sqlOperator;
		// Operands are copied, so later changes to the caller's list do not reach this call.
		this.operandList.addAll(operands);
	}

	@Override
	public SqlOperator getOperator() {
		return sqlOperator;
	}

	public void setOperator(SqlOperator sqlOperator) {
		this.sqlOperator = sqlOperator;
		// The kind follows the new operator; a null operator throws here after the field is
		// already set.
		this.sqlKind = this.sqlOperator.getKind();
	}

	@Override
	public void setOperand(int i, SqlNode sqlNode) {
		operandList.set(i, sqlNode);
	}

	@Override
	public List<SqlNode> getOperandList() {
		return operandList;
	}

	@Override
	public <T> T accept(ASTVisitor<T> visitor) {
		return visitor.visitSqlBasicCall(this);
	}

	@Override
	public void validate(SqlValidator validator, SqlValidatorScope scope) {

	}

	@Override
	public boolean equals(Object obj) {
		// Equality is by identity, while hashCode depends on operands and operator; use
		// equalsOnExpression for structural comparison.
		return this == obj;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(operandList, sqlOperator);
	}

	@Override
	public boolean equalsOnExpression(SqlNode other) {
		if (this == other) return true;
		if (other == null || getClass() != other.getClass()) return false;
		SqlBasicCall that = (SqlBasicCall) other;
		// Calls compare by operator kind and name, not operator instance, so two operators of the
		// same kind and name match; function names ignore case.
		if (this.sqlOperator.getKind() != that.sqlOperator.getKind() || !this.sqlOperator.name().equalsIgnoreCase(that.sqlOperator.name())) {
			return false;
		}
		if (this.operandList.size() != that.operandList.size()) {
			return false;
		}
		// Operands are compared pairwise in order, so swapped operands of a commutative operator
		// do not match.
		for (int i = 0; i < this.operandList.size(); i++) {
			if (!this.operandList.get(i).equalsOnExpression(that.operandList.get(i))) {
				return false;
			}
		}
		return true;
	}
}
