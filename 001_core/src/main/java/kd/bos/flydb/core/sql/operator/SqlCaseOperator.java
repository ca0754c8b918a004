/*
 * Writes CASE expressions back out as SQL text: CASE, the optional value, each WHEN/THEN pair, the
 * optional ELSE and END, all inside one writer frame. The operator registers FIRST_KNOWN for
 * operand types and no return-type inference.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlCase;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.Pair;

public class SqlCaseOperator extends SqlOperatorImpl {

  public SqlCaseOperator() {
    super(SqlKind.CASE.getName(), SqlKind.CASE, 200, true,
        OperandTypeInferences.FIRST_KNOWN,
        null);
  }

  @Override
  public void unParse(SqlWriter writer, SqlCall sqlCall, int leftPrecedence, int rightPrecedence) {
    SqlCase sqlCase = sqlCall.cast(SqlCase.class);
    SqlWriter.Frame frame = writer.startList(SqlWriter.FrameTypeEnum.CASE, "CASE", "END");
    // The value and the ELSE are optional. The WHEN and THEN lists are paired by position.
    SqlNodeList whenList = sqlCase.getOperand(SqlCase.WHEN_OPERAND).cast(SqlNodeList.class);
    SqlNodeList thenList = sqlCase.getOperand(SqlCase.THEN_OPERAND).cast(SqlNodeList.class);
    // The size check is an assert, so it runs only when the JVM has assertions enabled.
    assert whenList.size() == thenList.size();
    // A null value operand produces the searched form, CASE WHEN ...
    if (sqlCase.getOperand(SqlCase.VALUE_OPERAND) != null) {
      sqlCase.getOperand(SqlCase.VALUE_OPERAND).unParse(writer, 0, 0);
    }
    // Each pair's getType holds the WHEN condition and getValue holds the THEN result, so CASE
    // WHEN a>1 THEN 'x' END runs one iteration.
    for (Pair<SqlNode, SqlNode> pair : Pair.zip(whenList, thenList)) {
      writer.sep("WHEN");
      pair.getType().unParse(writer, 0, 0);
      writer.sep("THEN");
      pair.getValue().unParse(writer, 0, 0);
    }
    SqlNode elseExpr = sqlCase.getOperand(SqlCase.ELSE_OPERAND);
    if (elseExpr != null) {
      writer.sep("ELSE");
      elseExpr.unParse(writer, 0, 0);
    }
    writer.endList(frame);
  }
}
