/*
 * Returns the character count of a string argument as an int and passes null through.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class Length extends BaseScalarEvaluation {

  private static final long serialVersionUID = 4460143684981794219L;
  private ScalarEvaluation evaluation;

  public Length(ScalarEvaluation evaluation) {
    this.evaluation = evaluation;
    this.type = DataTypeFactory.instance.buildInt();
  }

  @Override
  public Object eval(Object[] inputs) {
    Object value = this.evaluation.eval(inputs);
    if (value == null) {
      return null;
    }
    // length counts UTF-16 code units, so a character outside the Basic Multilingual Plane counts
    // as 2. Any non-string value, such as a number, raises FunctionRequireArgument instead of
    // being converted.
    if (value instanceof String) {
      return ((String) value).length();
    } else {
      throw Exceptions.of(ErrorCode.FunctionRequireArgument, "LENGTH", "STRING");
    }
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.evaluation);
  }
}
