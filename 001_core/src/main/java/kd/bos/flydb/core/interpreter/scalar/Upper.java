/*
 * Upper-cases a string child value using English locale rules, so the result does not depend on
 * the default locale. The type is copied from the child.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.util.Locale;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;

public class Upper extends BaseScalarEvaluation {


  private static final long    serialVersionUID = -4938548373701765991L;
  private ScalarEvaluation     evaluation;

  public Upper(ScalarEvaluation evaluation) {
    this.evaluation = evaluation;
    this.type = evaluation.getType();
  }

  @Override
  public Object eval(Object[] inputs) {
    Object value = evaluation.eval(inputs);
    if (value == null) {
      return null;
    }
    if (value instanceof String) {
      return ((String) value).toUpperCase(Locale.ENGLISH);
    }

    // Any non-null value that is not a String fails here, including other CharSequence types.
    throw Exceptions.of(ErrorCode.FunctionRequireArgument, "UPPER", "STRING");
  }
}
