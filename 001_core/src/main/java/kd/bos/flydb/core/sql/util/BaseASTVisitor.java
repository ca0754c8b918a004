/*
 * Default implementation of every visit method that simply delegates to visitChildren, so a
 * subclass overrides only the node kinds it handles and lets the rest be walked generically.
 * Whether a node's children are walked depends only on whether it is a SqlCall or a SqlNodeList,
 * because those are the only two cases visitChildren descends into. Any other node yields
 * defaultResult unless its visit method is overridden. Results from children are combined by the
 * aggregateResult hook in ASTVisitor.
 */
package kd.bos.flydb.core.sql.util;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlCase;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlSetVariable;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.tree.SqlShowVariables;

public abstract class BaseASTVisitor<T> implements ASTVisitor<T> {

    @Override
    public T visitSqlCall(SqlCall node) {
        return visitChildren(node);
    }

    @Override
    public T visitSqlBasicCall(SqlBasicCall node) {
        return visitChildren(node);
    }

    @Override
    public T visitSqlDynamicParam(SqlDynamicParam node) {
        // Unless this node kind is a SqlCall or SqlNodeList, this reaches visitChildren's fallback
        // and returns defaultResult; the same holds for identifiers and literals.
        return visitChildren(node);
    }

    @Override
    public T visitSqlIdentifier(SqlIdentifier node) {
        return visitChildren(node);
    }

    @Override
    public T visitSqlJoin(SqlJoin node) {
        return visitChildren(node);
    }

    @Override
    public T visitSqlLiteral(SqlLiteral node) {
        return visitChildren(node);
    }

    @Override
    public T visitSqlNodeList(SqlNodeList node) {
        return visitChildren(node);
    }

    @Override
    public T visitSqlOrderBy(SqlOrderBy node) {
        return visitChildren(node);
    }

    @Override
    public T visitSqlSelect(SqlSelect node) {
        return visitChildren(node);
    }

    @Override
    public T visitSqlShow(SqlShow node) {
        return visitChildren(node);
    }

    @Override
    public T visitSqlCase(SqlCase node) {
        return visitChildren(node);
    }

    @Override
    public T visitSqlShowVariables(SqlShowVariables sqlShowVariables) {
        // The variable statements follow the same delegation, so their parts are walked only if
        // they are calls or lists.
        return visitChildren(sqlShowVariables);
    }

    @Override
    public T visitSqlSetVariable(SqlSetVariable sqlSetVariable) {
        return visitChildren(sqlSetVariable);
    }
}
