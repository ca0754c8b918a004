/*
 * Turns a SQL syntax tree back into text by visiting it with a Formatter that appends to one
 * StringBuilder. formatSql creates the buffer, hands the root to the visitor's visitChildren and
 * returns whatever text the visits appended. Nested nodes are reached the same way from inside the
 * visit methods, so output order follows call order. The select visitor writes SELECT, then any
 * hints inside a block comment, then the keywords, then the comma-separated select list, then FROM
 * when a from operand is present.
 */
package kd.bos.flydb.core.sql.util;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlCase;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlSetVariable;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.tree.SqlShowVariables;

public final class SqlFormatter {
    /**
     * Each call builds its own buffer and Formatter, so separate calls never share output.
     */
    public static String formatSql(SqlNode sqlNode) {
        StringBuilder appender = new StringBuilder();
        new Formatter(appender).visitChildren(sqlNode);
        return appender.toString();
    }

    private static class Formatter implements ASTVisitor<Void> {
        /**
         * The single output buffer written by every visit method during one formatSql call.
         */
        private final StringBuilder appender;

        public Formatter(StringBuilder appender) {
            this.appender = appender;
        }

        @Override
        public Void visitSqlCall(SqlCall node) {
            return visitChildren(node);
        }

        @Override
        public Void visitSqlBasicCall(SqlBasicCall node) {
            return null;
        }

        @Override
        public Void visitSqlDynamicParam(SqlDynamicParam node) {
            // A dynamic parameter prints as a bare placeholder, so the tree of "a = ?" contributes
            // "?" at this node.
            appender.append("?");
            return null;
        }

        @Override
        public Void visitSqlIdentifier(SqlIdentifier node) {
            return null;
        }

        @Override
        public Void visitSqlJoin(SqlJoin node) {
            return null;
        }

        @Override
        public Void visitSqlLiteral(SqlLiteral node) {
            return null;
        }

        @Override
        public Void visitSqlNodeList(SqlNodeList node) {
            return null;
        }

        @Override
        public Void visitSqlOrderBy(SqlOrderBy node) {
            return null;
        }

        @Override
        public Void visitSqlSelect(SqlSelect node) {
            appender.append("SELECT ");
            SqlNodeList hints = node.getOperand(SqlSelect.HINTS_OPERAND).cast(SqlNodeList.class);
            if (hints != null && hints.size() > 0) {
                appender.append("/*");
                appendNodeListWithComma(hints);
                appender.append("*/");
            }

            SqlNodeList keyWords = node.getOperand(SqlSelect.KEYWORD_OPERAND).cast(SqlNodeList.class);
            if (keyWords != null && keyWords.size() > 0) {
                // Each keyword node is visited in list order with no separator written between
                // them.
                keyWords.forEach((kw) -> visitChildren(kw));
            }

            // appendNodeListWithComma reads the size of its argument, so the select-list operand
            // must be present.
            SqlNodeList selectList = node.getOperand(SqlSelect.SELECT_LIST_OPERAND).cast(SqlNodeList.class);
            appendNodeListWithComma(selectList);

            SqlNode from = node.getOperand(SqlSelect.FROM_OPERAND);
            if (from != null) {
                appender.append(" FROM ");
            }
            return null;
        }

        private void appendNodeListWithComma(SqlNodeList sqlNodeList) {
            // A comma goes before every element except the first, with no spaces, so three items
            // give a,b,c.
            for (int i = 0; i < sqlNodeList.size(); i++) {
                if (i > 0) {
                    appender.append(',');
                }
                visitChildren(sqlNodeList.get(i));
            }
        }

        @Override
        public Void visitSqlShow(SqlShow sqlShow) {
            return null;
        }

        @Override
        public Void visitSqlCase(SqlCase sqlCase) {
            return null;
        }

        @Override
        public Void visitSqlShowVariables(SqlShowVariables sqlShowVariables) {
            return null;
        }

        @Override
        public Void visitSqlSetVariable(SqlSetVariable sqlSetVariable) {
            return null;
        }
    }
}
