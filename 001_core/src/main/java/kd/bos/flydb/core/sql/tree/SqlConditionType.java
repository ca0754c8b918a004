package kd.bos.flydb.core.sql.tree;

/**
 * The  SqlConditionType of join.
 */
public enum SqlConditionType implements EnumerationSymbol {
	/**
	 * Natural condition type.
	 */
	NATURAL,
	/**
	 * On condition type.
	 */
	ON,
	/**
	 * Using condition type.
	 */
	USING,
	/**
	 * None condition type.
	 */
	NONE
}
