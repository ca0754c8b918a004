/*
 * GROUP BY scope that only forwards its parent scope, validator and node to DelegateScope, adding
 * no behavior.
 */
package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class SqlGroupByScope extends DelegateScope {

    public SqlGroupByScope(SqlValidatorScope parent, SqlValidator validator, SqlNode node) {
        super(parent, validator, node);
    }

}
