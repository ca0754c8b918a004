/*
 * Represents a dynamic parameter placeholder in the SQL tree, identified only by its index.
 * Visitors dispatch to visitSqlDynamicParam, validation does nothing, and unparsing passes the
 * index to the writer's dynamicParam. Equality and hash depend only on the index.
 */
package kd.bos.flydb.core.sql.tree;

import com.google.common.base.Objects;

import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * The type Sql dynamic param.
 */
public class SqlDynamicParam extends SqlNodeBase {
	private final int index;

	/**
	 * Instantiates a new Sql dynamic param.
	 *
	 * @param position the position
	 * @param index    the index
	 */
	public SqlDynamicParam(SqlParserPosition position, int index) {
		super(position, SqlKind.DYNAMIC_PARAM);
		this.index = index;
	}

	/**
	 * Gets index.
	 *
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	@Override
	public <T> T accept(ASTVisitor<T> visitor) {
		return visitor.visitSqlDynamicParam(this);
	}

	@Override
	public void validate(SqlValidator validator, SqlValidatorScope scope) {

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		SqlDynamicParam that = (SqlDynamicParam) o;
		// The parser position is ignored, so two placeholders at different places with the same
		// index compare equal.
		return index == that.index;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(index);
	}

	@Override
	public boolean equalsOnExpression(SqlNode other) {
		// Expression comparison reuses equals, so null or any other node type gives false.
		return equals(other);
	}

	@Override
	public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
		writer.dynamicParam(this.index);
	}
}
