/*
 * Types and validates binary arithmetic calls. A call must have exactly two operands, and the type
 * coercion service applies its arithmetic coercion before the base coercion step. Every operand
 * except a dynamic parameter must then be numeric. CastReturnTypeInference derives the result from
 * the two operand types, typing a dynamic parameter as the widest decimal.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;
import kd.bos.flydb.core.sql.type.TypeCoercion;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * sql节点----运算符
 */
public class SqlArithmeticOperator extends SqlOperatorImpl {

  /**
   * The caller supplies the name, kind and precedence; operand slots are filled by FIRST_KNOWN.
   */
  public SqlArithmeticOperator(String name, SqlKind sqlKind, int precedence) {
    super(name, sqlKind, precedence, true,
        OperandTypeInferences.FIRST_KNOWN, new CastReturnTypeInference());
  }

  @Override
  public void checkOperandCount(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
    SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
    // Two operands are required. The return-type inference below reads operands 0 and 1 without
    // checking the count itself.
    if (call.getOperandCount() != 2) {
      throw Exceptions.of(ErrorCode.OperatorRequireArgument, call.getPosition(), name(), 2);
    }
    super.checkOperandCount(sqlValidator, scope, sqlNode);
  }

  @Override
  public void operandTypeCoercion(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
    TypeCoercion typeCoercion = sqlValidator.getTypeCoercion();
    typeCoercion.arithmeticCoercion(scope, sqlNode.cast(SqlCall.class));
    super.operandTypeCoercion(sqlValidator, scope, sqlNode);
  }

  @Override
  public void checkOperandType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
    SqlCall call = sqlNode.cast(SqlCall.class);
    for (int i = 0; i < call.getOperandList().size(); i++) {
      SqlNode operand = call.getOperand(i);
      if (operand instanceof SqlDynamicParam) {     //是动态参数的情况
        continue;
      }
      // Every operand that is not a placeholder and whose category is not NUMBER fails with
      // OperatorRequireNumberArgumentType at the call's position.
      DataType type = sqlValidator.inferDataType(operand, scope);
      if (type.getCategory() != SqlTypeCategory.NUMBER) {
        throw Exceptions.of(ErrorCode.OperatorRequireNumberArgumentType, call.getPosition(), name());
      }
    }
    super.checkOperandType(sqlValidator, scope, sqlNode);
  }

  public static class CastReturnTypeInference implements ReturnTypeInference {

    @Override
    public DataType inferReturnType(SqlValidator sqlValidator, SqlValidatorScope scope,
        SqlNode sqlNode) {
      DataType returnType;
      SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
      SqlNode leftOperand = call.getOperand(0), rightOperand = call.getOperand(1);
      DataType left;
      // A dynamic parameter is never passed to inferDataType. Each side that is one is typed as
      // the factory's maximum-precision decimal, so for 1 + ? the literal's type is weighed
      // against that decimal.
      if (leftOperand instanceof SqlDynamicParam) {
        left = DataTypeFactory.instance.getMaxPrecisionDecimal();
      } else {
        left = sqlValidator.inferDataType(call.getOperand(0), scope);
      }
      DataType right;
      if (rightOperand instanceof SqlDynamicParam) {
        right = DataTypeFactory.instance.getMaxPrecisionDecimal();
      } else {
        right = sqlValidator.inferDataType(call.getOperand(1), scope);
      }
      // higherPrecision4NumberType chooses between the two side types. A null answer raises
      // OperatorRequireReturnType with the name of the call's kind.
      returnType = sqlValidator.getTypeCoercion().higherPrecision4NumberType(left, right);
      if (returnType == null) {
        throw Exceptions.of(ErrorCode.OperatorRequireReturnType, sqlNode.getPosition(),
            sqlNode.getKind().name());
      }
      return returnType;
    }
  }
}
