/*
 * Contract by which an operator computes the data type its call yields; operator constructors pair
 * it with an OperandTypeInference.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public interface ReturnTypeInference {

  /**
   * Infer return type of a sql call
   */
  DataType inferReturnType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlCall);
}
