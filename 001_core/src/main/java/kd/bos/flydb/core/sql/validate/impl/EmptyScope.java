/*
 * Root scope that knows no names. Lookups return an empty list, while qualification, star
 * expansion and adding children raise Unexpected. It ends the parent chain of DelegateScope:
 * isWrapper returns false and wrapper returns null unless the requested class matches this scope.
 */
package kd.bos.flydb.core.sql.validate.impl;

import java.util.Collections;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorNamespace;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * <pre>
 *     一个空的 $SqlValidatorScope, 它不支持绑定任何内容
 * </pre>
 **/
public class EmptyScope implements SqlValidatorScope {

    private SqlValidator validator;

    private SqlNode sqlNode;

    public EmptyScope(SqlValidator validator, SqlNode sqlNode) {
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
        // Nothing can be bound in this scope, so registering a namespace fails.
        throw Exceptions.of(ErrorCode.Unexpected);
    }

    @Override
    public <T extends SqlValidatorScope> boolean isWrapper(Class<T> cls) {
        if (cls.isInstance(this)) {
            return true;
        }
        return false;
    }

    @Override
    public <T extends SqlValidatorScope> T wrapper(Class<T> cls) {
        if (cls.isInstance(this)) {
            return (T) this;
        }
        // Null tells the caller that no scope of the requested class exists in the chain.
        return null;
    }

    @Override
    public SqlIdentifier fullyQualifyTable(SqlIdentifier identifier) {
        throw Exceptions.of(ErrorCode.Unexpected);
    }

    @Override
    public SqlIdentifier fullyQualifyColumn(SqlIdentifier identifier) {
        throw Exceptions.of(ErrorCode.Unexpected);
    }

    @Override
    public List<LookupPath> lookupScopeChild(SqlIdentifier identifier) {
        // An empty result makes ExpressionValidator report ColumnNotExist for any non-star
        // identifier resolved here.
        return Collections.emptyList();
    }

    @Override
    public SqlNode expanderStar(SqlIdentifier identifier) {
        throw Exceptions.of(ErrorCode.Unexpected);
    }
}
