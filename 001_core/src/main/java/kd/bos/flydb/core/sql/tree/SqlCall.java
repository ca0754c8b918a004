package kd.bos.flydb.core.sql.tree;

import java.util.List;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.operator.UnresolvedFunctionOperator;
import kd.bos.flydb.core.sql.unparse.SqlDialect;
import kd.bos.flydb.core.sql.unparse.SqlWriter;

/**
 * The type Sql call.
 */
public abstract class SqlCall extends SqlNodeBase {

	/**
	 * Instantiates a new Sql call.
	 *
	 * @param position the position
	 * @param sqlKind  the sql kind
	 */
	public SqlCall(SqlParserPosition position, SqlKind sqlKind) {
		super(position, sqlKind);
	}

	/**
	 * Gets operator.
	 *
	 * @return the operator
	 */
	public abstract SqlOperator getOperator();

	/**
	 * Gets operand list.
	 *
	 * @return the operand list
	 */
	public abstract List<SqlNode> getOperandList();

	/**
	 * Gets operand count.
	 *
	 * @return the operand count
	 */
	public int getOperandCount() {
		return getOperandList().size();
	}

	/**
	 * Gets operand.
	 *
	 * @param i the index
	 * @return the operand
	 */
	public SqlNode getOperand(int i) {
		return getOperandList().get(i);
	}

	/**
	 * Sets operand.
	 *
	 * @param i       the index
	 * @param sqlNode the sql node
	 */
	public void setOperand(int i, SqlNode sqlNode) {
		// Subclasses without mutable operands reject replacement by default.
		throw new UnsupportedOperationException();
	}

	@Override
	public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
		SqlOperator sqlOperator = getOperator();
		// An unresolved function is looked up by name and printed with that operator's own
		// precedences, skipping the parenthesis decision below.
		if (sqlOperator.getKind() == SqlKind.UNRESOLVED_FUNCTION) {
			UnresolvedFunctionOperator unresolvedOperator = (UnresolvedFunctionOperator) sqlOperator;
			SqlOperator operator = SqlOperators.func(unresolvedOperator.name());
			operator.unParse(writer, this, operator.getLeftPrecedence(), operator.getRightPrecedence());
		} else {
			SqlDialect dialect = writer.getDialect();
			// Parentheses are omitted only when this operator binds at least as tightly on both
			// sides, a right precedence of zero means no right neighbour, and forced parentheses
			// are off or the kind is null.
			if (leftPrecedence <= sqlOperator.getLeftPrecedence()
					&& (sqlOperator.getRightPrecedence() > rightPrecedence || rightPrecedence == 0)
					&& (!writer.isAlwaysUseParentheses() || getKind() == null)) {
				dialect.unParseCall(writer, this, leftPrecedence, rightPrecedence);
			} else {
				SqlWriter.Frame frame = writer.startList("(", ")");
				// Inside parentheses the call is printed with zero precedences, as if it stood
				// alone.
				dialect.unParseCall(writer, this, 0, 0);
				writer.endList(frame);
			}
		}
	}
}
