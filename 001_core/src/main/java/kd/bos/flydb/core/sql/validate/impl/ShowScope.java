/*
 * Scope for SHOW statements that adds nothing to ListScope, reusing its child registration, lookup
 * and star expansion.
 */
package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class ShowScope extends ListScope {

    public ShowScope(SqlValidatorScope parent, SqlValidator validator, SqlNode node) {
        super(parent, validator, node);
    }

}
