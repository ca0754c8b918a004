/*
 * Validates binary comparison calls and types them as boolean. A call needs exactly two operands,
 * and binaryComparisionCoercion adjusts them before the base coercion runs. The type check then
 * requires a comparable left operand and operands of the same category.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;
import kd.bos.flydb.core.sql.type.TypeCoercion;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class SqlComparisionOperator extends SqlOperatorImpl {

  /**
   * All comparison kinds share precedence 30 and get a boolean result through
   * BINARY_OPERATOR_RETURN_TYPE.
   */
  public SqlComparisionOperator(String name, SqlKind sqlKind) {
    super(name, sqlKind, 30, true,
        OperandTypeInferences.FIRST_KNOWN,
        OperandTypeInferences.BINARY_OPERATOR_RETURN_TYPE);
  }

  @Override
  public void checkOperandCount(SqlValidator sqlValidator, SqlValidatorScope scope,
      SqlNode sqlNode) {
    SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
    if (call.getOperandCount() != 2) {
      throw Exceptions.of(ErrorCode.OperatorRequireArgument, sqlNode.getPosition(), name(), 2);
    }
    super.checkOperandCount(sqlValidator, scope, sqlNode);
  }

  @Override
  public void operandTypeCoercion(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
    TypeCoercion typeCoercion = sqlValidator.getTypeCoercion();
    typeCoercion.binaryComparisionCoercion(scope, sqlNode.cast(SqlBasicCall.class));
    super.operandTypeCoercion(sqlValidator, scope, sqlNode);
  }

  @Override
  public void checkOperandType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
    SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
    // Only operand 0's category is tested against COMPARISON here. The right operand is covered by
    // the same-category test below.
    DataType dataType = sqlValidator.inferDataType(call.getOperand(0), scope);
    if (!dataType.getCategory().isBelongTo(SqlTypeCategory.COMPARISON)) {
      throw Exceptions.of(ErrorCode.UnsupportedOperatorOperandType,
          sqlNode.getPosition(), name(), dataType.id());
    }
    // isSameCategoryOperandType comes from the superclass. When it returns false, ComparisonError
    // reports the left type id, the operator name and the right type id.
    boolean sameCategory = isSameCategoryOperandType(sqlValidator, scope, call);
    if (!sameCategory) {
      DataType left = sqlValidator.inferDataType(call.getOperand(0), scope), right =
          sqlValidator.inferDataType(call.getOperand(1), scope);
      throw Exceptions.of(ErrorCode.ComparisonError, left.id(), name(), right.id());
    }
  }
}
