/*
 * Validates and types aggregate calls. The checks demand exactly one operand, and a numeric
 * operand for every kind except COUNT, before deferring to the base checks. Operand slots are
 * filled by FIRST_KNOWN, and the nested AggregateReturnTypeInference picks the result type from
 * the kind fixed at construction.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class SqlAggregateFunctionOperator extends SqlFunctionOperatorImpl {

  public SqlAggregateFunctionOperator(String name, SqlKind sqlKind) {
    super(name, sqlKind,
        OperandTypeInferences.FIRST_KNOWN,
        new AggregateReturnTypeInference(sqlKind));
  }

  @Override
  public void checkOperandCount(SqlValidator sqlValidator, SqlValidatorScope scope,
      SqlNode sqlNode) {
    SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
    // The count test runs before the base check, so COUNT() or SUM(a, b) fails here with
    // AggregateFunctionRequireArgument and the expected count 1.
    if (call.getOperandCount() != 1) {
      throw Exceptions.of(ErrorCode.AggregateFunctionRequireArgument, name(), 1);
    }
    super.checkOperandCount(sqlValidator, scope, sqlNode);
  }

  @Override
  public void checkOperandType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
    // COUNT accepts any operand type, so COUNT over a string column passes. The other kinds reject
    // any operand whose category is not NUMBER.
    if (SqlKind.FUNC_COUNT != getKind()) {
      SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
      for (int i = 0; i < call.getOperandList().size(); i++) {
        DataType type = sqlValidator.inferDataType(call.getOperand(i), scope);
        if (type.getCategory() != SqlTypeCategory.NUMBER) {
          throw Exceptions.of(ErrorCode.AggregateFunctionRequireArgumentType, name());
        }
      }
    }
    super.checkOperandType(sqlValidator, scope, sqlNode);
  }

  private static class AggregateReturnTypeInference implements ReturnTypeInference {

    private final SqlKind sqlKind;

    public AggregateReturnTypeInference(SqlKind sqlKind) {
      this.sqlKind = sqlKind;
    }

    @Override
    public DataType inferReturnType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
      // COUNT always yields a long and AVG the factory's maximum-precision decimal, whatever the
      // operand. The other kinds reuse operand 0's inferred type, so MAX over a long column
      // returns long.
      if (sqlKind == SqlKind.FUNC_COUNT) {
        return sqlValidator.getTypeFactory().buildLong();
      } else if (sqlKind == SqlKind.FUNC_AVG) {
        return sqlValidator.getTypeFactory().getMaxPrecisionDecimal();
      }
      SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
      DataType returnType = sqlValidator.inferDataType(call.getOperand(0), scope);
      // A missing operand type raises AggregateFunctionRequireReturnType instead of returning
      // null.
      if (returnType == null) {
        throw Exceptions.of(ErrorCode.AggregateFunctionRequireReturnType);
      }
      return returnType;
    }
  }
}
