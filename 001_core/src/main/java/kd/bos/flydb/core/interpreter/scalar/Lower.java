/*
 * Lower-cases a string argument using the English locale, passes null through, and rejects other
 * values with FunctionRequireArgument. Its result type is the argument's type.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.util.Locale;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;

public class Lower extends BaseScalarEvaluation {
  private static final long serialVersionUID = -923233930551603469L;
  private ScalarEvaluation evaluation;

  public Lower(ScalarEvaluation evaluation) {
    this.evaluation = evaluation;
    this.type = evaluation.getType();
  }

  @Override
  public Object eval(Object[] inputs) {
    Object value = evaluation.eval(inputs);
    if(value == null){
      return null;
    }
    if (value instanceof String) {
      return ((String) value).toLowerCase(Locale.ENGLISH);
    } else {
      throw Exceptions.of(ErrorCode.FunctionRequireArgument, "LOWER", "STRING");
    }
  }
}
