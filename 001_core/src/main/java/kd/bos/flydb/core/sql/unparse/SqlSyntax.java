package kd.bos.flydb.core.sql.unparse;

/**
 * How an operator is written back as SQL.
 */
public enum SqlSyntax {
    /**
     * left NAME right, e.g. a + b.
     */
    BINARY,
    /**
     * NAME operand, e.g. NOT a.
     */
    PREFIX,
    /**
     * operand NAME, e.g. a IS NULL.
     */
    POSTFIX,
    /**
     * NAME(operands).
     */
    FUNCTION,
    /**
     * NAME(operands), but a call without operands is written as the bare NAME.
     */
    FUNCTION_ID,
    /**
     * Statements and clauses with their own layout (SELECT, JOIN, SHOW ...).
     */
    SPECIAL
}
