/*
 * Base scope that forwards every name lookup, table and column qualification, and star expansion
 * to its parent. A chain of these scopes therefore resolves names in whatever scope ends the
 * chain. It refuses to register children. isWrapper and wrapper walk the same chain upward and
 * return this scope or the nearest ancestor of the requested class; EmptyScope ends such a walk
 * with false or null.
 */
package kd.bos.flydb.core.sql.validate.impl;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorNamespace;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public abstract class DelegateScope implements SqlValidatorScope {

    protected final SqlValidatorScope parent;

    protected final SqlValidator validator;

    protected final SqlNode sqlNode;

    public DelegateScope(
            SqlValidatorScope parent,
            SqlValidator validator,
            SqlNode sqlNode
    ) {
        // parent must not be null, since every forwarding method dereferences it.
        this.parent = parent;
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

    @Override
    public void addChild(String alias, SqlValidatorNamespace namespace) {
        // Scopes of this kind hold no namespaces, so adding one raises Unexpected.
        throw Exceptions.of(ErrorCode.Unexpected);
    }

    @Override
    public <T extends SqlValidatorScope> boolean isWrapper(Class<T> cls) {
        if (cls.isInstance(this)) {
            return true;
        }
        return parent.isWrapper(cls);
    }

    @Override
    public <T extends SqlValidatorScope> T wrapper(Class<T> cls) {
        if (cls.isInstance(this)) {
            // The cast follows from the isInstance check above.
            return (T) this;
        }
        return parent.wrapper(cls);
    }

    @Override
    public List<SqlValidatorScope.LookupPath> lookupScopeChild(SqlIdentifier identifier) {
        return parent.lookupScopeChild(identifier);
    }

    @Override
    public SqlIdentifier fullyQualifyTable(SqlIdentifier identifier) {
        return parent.fullyQualifyTable(identifier);
    }

    @Override
    public SqlIdentifier fullyQualifyColumn(SqlIdentifier identifier) {
        return parent.fullyQualifyColumn(identifier);
    }

    @Override
    public SqlNode expanderStar(SqlIdentifier identifier) {
        return parent.expanderStar(identifier);
    }
}
