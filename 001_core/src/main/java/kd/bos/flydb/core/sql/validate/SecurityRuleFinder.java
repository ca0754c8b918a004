/*
 * Looks up a rewriting rule for a clause, name, fields and values.
 */
package kd.bos.flydb.core.sql.validate;

import java.util.List;

public interface SecurityRuleFinder {
    RuleExecutor find(SqlClause sqlClause, String name, List<String> fieldList, List<String> valueList);
}
