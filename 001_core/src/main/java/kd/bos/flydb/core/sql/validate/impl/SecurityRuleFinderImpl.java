package kd.bos.flydb.core.sql.validate.impl;

import java.util.List;

import kd.bos.flydb.core.sql.validate.RuleExecutor;
import kd.bos.flydb.core.sql.validate.SecurityRuleFinder;
import kd.bos.flydb.core.sql.validate.SqlClause;

/**
 * Finds no security rule for any clause, schema, table or column: find returns null for every
 * input.
 */
public class SecurityRuleFinderImpl implements SecurityRuleFinder {
    @Override
    public RuleExecutor find(SqlClause clause, String schema, List<String> tableName, List<String> columnName) {
        return null;
    }
}
