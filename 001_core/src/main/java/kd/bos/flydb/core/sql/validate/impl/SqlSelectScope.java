package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * Represents the name-resolution context for expressions in a SELECT clause.
 */
public class SqlSelectScope extends ListScope {

    /**
     * Adds no behaviour of its own; resolution comes from ListScope, built over the given parent,
     * validator and SELECT node.
     */
    public SqlSelectScope(SqlValidatorScope parent, SqlValidator validator, SqlNode sqlNode) {
        super(parent, validator, sqlNode);
    }

}
