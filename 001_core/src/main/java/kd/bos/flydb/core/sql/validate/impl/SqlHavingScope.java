/*
 * HAVING scope that only forwards its parent scope, validator and node to DelegateScope, defining
 * no behavior of its own.
 */
package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class SqlHavingScope extends DelegateScope {

    public SqlHavingScope(SqlValidatorScope parent, SqlValidator validator, SqlNode node) {
        super(parent, validator, node);
    }
}
