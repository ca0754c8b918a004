/*
 * Base for namespaces that keep the validator and node they were built for and hand them back;
 * subclasses such as JoinNamespace supply the data type and validation.
 */
package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorNamespace;

public abstract class DelegateNamespace implements SqlValidatorNamespace {

    protected final SqlValidator validator;

    protected final SqlNode sqlNode;

    public DelegateNamespace(SqlValidator validator, SqlNode sqlNode) {
        this.validator = validator;
        this.sqlNode = sqlNode;
    }

    @Override
    public SqlValidator getSqlValidator() {
        return this.validator;
    }

    @Override
    public SqlNode getSqlNode() {
        return this.sqlNode;
    }

}
