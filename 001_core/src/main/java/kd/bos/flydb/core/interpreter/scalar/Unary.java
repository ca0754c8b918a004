/*
 * Applies a unary sign operator to one child expression. It implements ScalarEvaluation directly,
 * with no type field, so getType and setContext are both forwarded to the operand, and the result
 * type is always the operand's type.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.math.BigDecimal;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;

public class Unary implements ScalarEvaluation {

  private String           operator;
  private ScalarEvaluation operand;

  public Unary(String operator, ScalarEvaluation operand) {
    this.operator = operator;
    this.operand  = operand;
  }

  @Override
  public Object eval(Object[] inputs) {
    Object value = this.operand.eval(inputs);
    // A "+" returns the operand value as it is, with no null or type check, so even a non-numeric
    // value passes through.
    if (operator.equalsIgnoreCase("+")) {
      return value;
    }
    // Every operator other than "+" is treated as negation. Negation is done in BigDecimal and
    // converted back to the operand's type; a null stays null.
    if (value == null) {
      return null;
    }
    // The test uses the operand's declared type, not the class of the runtime value.
    if (this.operand.getType().getCategory() == SqlTypeCategory.NUMBER) {
      BigDecimal v = EvaluationUtil.toBigDecimal(this.operand.getType(), value);
      // Multiplying by -1 keeps every digit of the BigDecimal, so 12.50 becomes -12.50 before
      // convertResult is applied.
      v = v.multiply(new BigDecimal(-1));
      return EvaluationUtil.convertResult(this.operand.getType(), v);
    } else {
      throw Exceptions.of(ErrorCode.OperatorRequireNumberArgumentType, "Unary");
    }
  }

  @Override
  public DataType getType() {
    return this.operand.getType();
  }

  @Override
  public void setContext(Context context) {
    operand.setContext(context);
  }
}
