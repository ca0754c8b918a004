/*
 * Placeholder operator for a function whose name is not yet resolved, tagged UNRESOLVED_FUNCTION
 * and unparsed using function-call syntax.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.unparse.SqlSyntax;

/**
 * 代表一种尚未解析的函数操作符
 */
public class UnresolvedFunctionOperator extends SqlOperatorImpl {

    /**
     * @param name 函数名
     */
    public UnresolvedFunctionOperator(String name) {
        super(name, SqlKind.UNRESOLVED_FUNCTION, -2, true);
    }

    @Override
    public SqlSyntax getSyntax() {
        return SqlSyntax.FUNCTION;
    }

}
