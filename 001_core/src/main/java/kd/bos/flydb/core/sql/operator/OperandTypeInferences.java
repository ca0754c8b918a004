/*
 * Holds shared, stateless inference strategies that operator constructors pass to their
 * superclasses.
 */
package kd.bos.flydb.core.sql.operator;

import java.util.Arrays;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeName;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public final class OperandTypeInferences {

  /**
   * Scans the call's operands left to right and writes the first type that is not UNKNOWN into
   * every slot. For example, operands typed UNKNOWN then DECIMAL leave all slots DECIMAL. If no
   * operand is known, or the node is not a SqlBasicCall, the array is left untouched.
   */
  public static final OperandTypeInference FIRST_KNOWN =
      (sqlValidator, scope, sqlNode, returnType, operandTypes) -> {
        if (sqlNode instanceof SqlBasicCall) {
          SqlBasicCall basicCall = (SqlBasicCall) sqlNode;
          for (SqlNode node : basicCall.getOperandList()) {
            DataType type = sqlValidator.inferDataType(node, scope);
            if (type.getTypeName() != SqlTypeName.UNKNOWN) {
              Arrays.fill(operandTypes, type);
              return;
            }
          }
        }
      };

  /**
   * Fills every slot with boolean whatever the operands are.
   */
  public static final OperandTypeInference LOGIC_KNOWN =
      (sqlValidator, scope, sqlNode, returnType, operandTypes) -> Arrays.fill(operandTypes,
          sqlValidator.getTypeFactory().buildBoolean());

  /**
   * Always yields boolean; comparison operators use it as their return type.
   */
  public static final ReturnTypeInference BINARY_OPERATOR_RETURN_TYPE =
      new ReturnTypeInference() {
        @Override
        public DataType inferReturnType(SqlValidator sqlValidator, SqlValidatorScope scope,
            SqlNode sqlNode) {
          return sqlValidator.getTypeFactory().buildBoolean();
        }
      };
}
