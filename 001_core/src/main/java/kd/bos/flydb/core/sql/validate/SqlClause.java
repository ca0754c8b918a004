/*
 * Lists the SQL clauses that scopes and security-rule lookups can be keyed by.
 */
package kd.bos.flydb.core.sql.validate;

public enum SqlClause {
    SELECT_LIST,
    FROM,
    ON,
    WHERE,
    GROUP_BY,
    HAVING,
    ORDER_BY
}
