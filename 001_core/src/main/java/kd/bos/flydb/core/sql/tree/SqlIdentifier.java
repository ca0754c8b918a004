package kd.bos.flydb.core.sql.tree;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.sql.unparse.SqlUtil;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

import org.apache.commons.collections4.ListUtils;

/**
 * This class is user defined identifier.
 * eg. project.db
 */
public class SqlIdentifier extends SqlNodeBase {

	/**
	 * The Names.
	 */
	private final List<String> names;

	/**
	 * Instantiates a new Sql identifier.
	 *
	 * @param position the position
	 * @param names    the names
	 */
	public SqlIdentifier(SqlParserPosition position, List<String> names) {
		super(position, SqlKind.IDENTIFIER);
		// Names are copied as given, with no case change, so later changes to the caller's list do
		// not affect this identifier.
		List<String> copiedNames = new ArrayList<>(names.size());
		for (String name : names) {
			copiedNames.add(name);
		}
		this.names = copiedNames;
	}

	/**
	 * Get names list.
	 *
	 * @return the list
	 */
	public List<String> getNames() {
		// A copy is returned so callers cannot change the names.
		return new ArrayList<>(this.names);
	}

	/**
	 * Create star sql identifier.
	 *
	 * @param position the position
	 * @return the sql identifier
	 */
	public static SqlIdentifier createStar(SqlParserPosition position) {
		return new SqlIdentifier(position, Lists.newArrayList("*"));
	}

	/**
	 * Is star boolean.
	 *
	 * @return the boolean
	 */
	public boolean isStar() {
		// True if any part is a star, e.g. t.* as well as a bare *.
		for (String name : names) {
			if (name.equals("*")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Is simple star boolean.
	 *
	 * @return the boolean
	 */
	public boolean isSimpleStar() {
		return this.isSimple() && this.getSimple().equals("*");
	}

	/**
	 * Is simple boolean.
	 *
	 * @return the boolean
	 */
	public boolean isSimple() {
		return names.size() == 1;
	}

	/**
	 * Gets the only name part of a single part identifier.
	 *
	 * @return the simple
	 */
	public String getSimple() {
		// A multi-part identifier returns its first part when assertions are disabled; an empty
		// one throws.
		assert names.size() == 1;
		return names.get(0);
	}

	/**
	 * Gets last.
	 *
	 * @return the last
	 */
	public String getLast() {
		assert !names.isEmpty();
		return names.get(names.size() - 1);
	}

	@Override
	public void validate(SqlValidator validator, SqlValidatorScope scope) {
		//do nothing
	}

	@Override
	public <T> T accept(ASTVisitor<T> visitor) {
		return visitor.visitSqlIdentifier(this);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is by identity; compare names with equalsOnExpression.
		return this == obj;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(names);
	}

	@Override
	public boolean equalsOnExpression(SqlNode other) {
		if (!(other instanceof SqlIdentifier)) return false;
		SqlIdentifier o = (SqlIdentifier) other;
		// Name parts are compared in order and case-sensitively.
		return ListUtils.isEqualList(this.names, o.names);
	}

	@Override
	public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
		SqlUtil.unParseSqlIdentifierSyntax(writer, this, false);
	}

	@Override
	public String toString() {
		// Parts are joined with dots without quoting, e.g. project.db.
		return String.join(".", names);
	}
}
