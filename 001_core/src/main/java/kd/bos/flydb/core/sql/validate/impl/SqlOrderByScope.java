package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * Represents the name-resolution context for expressions in an ORDER BY clause.
 */
public class SqlOrderByScope extends DelegateScope {

    /**
     * Adds no behaviour of its own; resolution is handled entirely by DelegateScope using the
     * given parent, validator and node.
     */
    public SqlOrderByScope(SqlValidatorScope parent, SqlValidator validator, SqlNode sqlNode) {
        super(parent, validator, sqlNode);
    }

}
