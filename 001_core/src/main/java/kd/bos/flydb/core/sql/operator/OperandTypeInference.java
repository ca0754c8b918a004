/*
 * Contract for filling an operator's operandTypes array in place, given the validator, scope, call
 * node and expected return type.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public interface OperandTypeInference {

  void inferOperandType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode,
      DataType returnType, DataType[] operandTypes);

}
