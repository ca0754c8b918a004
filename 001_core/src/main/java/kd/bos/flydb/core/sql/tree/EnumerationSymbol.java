package kd.bos.flydb.core.sql.tree;

/**
 * An {@code EnumerationSymbol} is for those enumeration
 * sql node constant which can convert to enumeration symbol.
 */
public interface EnumerationSymbol {

	/**
	 * Generates a SqlLiteral symbol from a literal.
	 *
	 * @param pos Parser position, must not be null
	 *
	 * @return A new SqlLiteral, never null
	 */
	default SqlLiteral symbol(SqlParserPosition pos) {
		// Only enum constants may implement this; the cast fails otherwise, and the symbol text is
		// the constant's name.
		return SqlLiteral.createSymbol(((Enum<?>) this).name(), pos);
	}
}
