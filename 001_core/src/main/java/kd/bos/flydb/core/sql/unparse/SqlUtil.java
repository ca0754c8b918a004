/*
 * Static helpers that write a call node back out as SQL text through a SqlWriter, in three shapes:
 * a two-operand infix form, a function form with a parenthesised operand list, and a bare
 * identifier. Each helper opens a writer frame, emits operands and separators in order, and closes
 * that same frame, so every startList must stay paired with its endList. Operands render
 * themselves through their own unParse and receive precedence bounds from the caller and from the
 * operator.
 */
package kd.bos.flydb.core.sql.unparse;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;

public final class SqlUtil {
    private SqlUtil() {
    }

    /**
     * 转义中缀表达式
     */
    public static void unParseBinarySyntax(SqlOperator operator,
                                           SqlCall call, SqlWriter writer, int leftPrec, int rightPrec) {

        // Only two-operand calls are handled, and this check runs only when assertions are
        // enabled.
        assert call.getOperandCount() == 2;

        final SqlWriter.Frame frame =
                writer.startList(
                        SqlWriter.FrameTypeEnum.SIMPLE);

        // The left operand gets the caller's left bound and the operator's left precedence as its
        // right bound; the right operand below mirrors this with the operator's right precedence
        // and the caller's right bound.
        call.getOperand(0).unParse(
                writer,
                leftPrec,
                operator.getLeftPrecedence());

        final boolean needsSpace = operator.needsSpace();
        // The flag is set before the separator and again before the right operand, so the
        // operator's spacing choice applies on both sides of it.
        writer.setNeedWhitespace(needsSpace);

        writer.sep(operator.name());

        writer.setNeedWhitespace(needsSpace);

        call.getOperand(1).unParse(
                writer,
                operator.getRightPrecedence(),
                rightPrec);

        writer.endList(frame);
    }

    /**
     * 转义函数调用
     */
    public static void unParseFunctionSyntax(
            SqlOperator operator,
            SqlWriter writer,
            SqlCall call,
            boolean ordered) {

        writer.keyword(operator.name());

        // A zero-operand call whose own operator syntax is FUNCTION_ID is written as the bare name
        // with no parentheses; any other syntax still gets an empty parenthesised list.
        if (call.getOperandCount() == 0) {
            switch (call.getOperator().getSyntax()) {
                case FUNCTION_ID:
                    return;
                default:
                    break;
            }
        }

        final SqlWriter.Frame frame =
                writer.startList(
                        SqlWriter.FrameTypeEnum.FUN_CALL, "(", ")");

        for (SqlNode operand : call.getOperandList()) {
            // When ordered is true, a SqlNodeList operand is preceded by ORDER BY instead of a
            // comma separator.
            if (ordered && operand instanceof SqlNodeList) {
                writer.sep("ORDER BY");
            } else {
                writer.sep(",");
            }
            // Inside the parentheses each operand is written with 0 and 0 as its precedence
            // bounds.
            operand.unParse(writer, 0, 0);
        }

        writer.endList(frame);
    }

    public static void unParseSqlIdentifierSyntax(SqlWriter writer,
                                                  SqlIdentifier identifier, boolean asFunctionId) {
        // The identifier's whole toString text is written as one keyword inside an IDENTIFIER
        // frame, whatever asFunctionId holds.
        final SqlWriter.Frame frame =
                writer.startList(
                        SqlWriter.FrameTypeEnum.IDENTIFIER);
        writer.keyword(identifier.toString());
        writer.endList(frame);
    }
}
