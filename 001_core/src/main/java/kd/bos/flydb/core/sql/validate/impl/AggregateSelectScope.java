/*
 * Scope type for the select list of an aggregate query; it adds no behaviour of its own, and
 * isWrapper or wrapper can find it on a scope chain.
 */
package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * <pre>
 *     聚合查询的 Select 作用域,解析全部委托给父作用域
 * </pre>
 **/
public class AggregateSelectScope extends DelegateScope {

    public AggregateSelectScope(
            SqlValidatorScope parent,
            SqlValidator validator,
            SqlNode sqlNode
    ) {
        super(parent, validator, sqlNode);
    }

}
