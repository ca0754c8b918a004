/*
 * Handles CAST(expr, 'TYPE') calls, whose second operand names the target type as a string
 * literal. Validation requires exactly two operands and a STRING-typed second operand before the
 * base checks run. The return type is then built by name from that literal's value. Operand-type
 * inference does nothing, and the operator reports FUNCTION syntax.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeName;
import kd.bos.flydb.core.sql.unparse.SqlSyntax;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class SqlCastOperator extends SqlOperatorImpl {

  public SqlCastOperator() {
    super("CAST", SqlKind.FUNC_CAST, 94, true,
        new CastOperandTypeInference(),
        new CastReturnTypeInference());
  }

  /**
   * Leaves operandTypes exactly as passed in, so the operand slots keep whatever the caller put
   * there.
   */
  public static class CastOperandTypeInference implements OperandTypeInference {

    @Override
    public void inferOperandType(SqlValidator sqlValidator, SqlValidatorScope scope,
        SqlNode sqlNode, DataType returnType, DataType[] operandTypes) {
    }
  }

  @Override
  public void checkOperandCount(SqlValidator sqlValidator, SqlValidatorScope scope,
      SqlNode sqlNode) {
    SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
    if (call.getOperandCount() != 2) {
      throw Exceptions.of(ErrorCode.FunctionRequireArgument, call.getPosition(), name(), 2);
    }
    super.checkOperandCount(sqlValidator, scope, sqlNode);
  }

  @Override
  public void checkOperandType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
    SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
    DataType dataType = sqlValidator.inferDataType(call.getOperand(1), scope);
    // Any type other than STRING fails with CastFunctionRequireTypeLiteral at the call's position.
    if (dataType.getTypeName() != SqlTypeName.STRING) {
      throw Exceptions.of(ErrorCode.CastFunctionRequireTypeLiteral, call.getPosition());
    }
    super.checkOperandType(sqlValidator, scope, sqlNode);
  }

  public static class CastReturnTypeInference implements ReturnTypeInference {

    @Override
    public DataType inferReturnType(SqlValidator sqlValidator, SqlValidatorScope scope,
        SqlNode sqlNode) {
      SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
      // The second operand must be a SqlLiteral here, not merely string-typed. Its value is handed
      // to buildByName as the target type name.
      SqlLiteral typeName = call.getOperand(1).cast(SqlLiteral.class);
      return sqlValidator.getTypeFactory().buildByName((String) typeName.getValue());
    }
  }

  @Override
  public SqlSyntax getSyntax() {
    return SqlSyntax.FUNCTION;
  }
}
