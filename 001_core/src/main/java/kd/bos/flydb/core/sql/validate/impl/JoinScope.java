/*
 * Scope built from a join that registers each child namespace through ListScope. When a using
 * scope was given, it registers the same alias and namespace there too, so both scopes can resolve
 * it.
 */
package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorNamespace;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * <pre>
 * 由一个 $SqlJoin 创建的作用域
 * </pre>
 **/
public class JoinScope extends ListScope {


    /**
     * 添加子命名空间时一并添加的作用域,可为空
     */
    private final SqlValidatorScope usingScope;

    public JoinScope(
            SqlValidatorScope parent,
            SqlValidator validator,
            SqlNode sqlNode
    ) {
        this(parent, validator, sqlNode, null);
    }

    public JoinScope(
            SqlValidatorScope parent,
            SqlValidator validator,
            SqlNode sqlNode,
            SqlValidatorScope usingScope
    ) {
        super(parent, validator, sqlNode);
        this.usingScope = usingScope;
    }

    @Override
    public void addChild(String alias, SqlValidatorNamespace namespace) {
        // Registration in this scope happens first; an error there stops the copy to the using
        // scope.
        super.addChild(alias, namespace);
        if (usingScope != null) {
            this.usingScope.addChild(alias, namespace);
        }
    }
}
