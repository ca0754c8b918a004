/*
 * Implements IS NULL and IS NOT NULL by comparing the child's null test with isNullType, so the
 * result is always a non-null Boolean.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.util.Collections;
import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class IsNullOrNot extends BaseScalarEvaluation {
  private static final long serialVersionUID = 3310866973072610515L;
  private final ScalarEvaluation evaluation;
  private final boolean isNullType;

  public IsNullOrNot(ScalarEvaluation evaluation, boolean isNullType) {
    this.evaluation = evaluation;
    this.isNullType = isNullType;
    this.type = DataTypeFactory.instance.buildBoolean();
  }

  @Override
  public Object eval(Object[] inputs) {
    Object value = evaluation.eval(inputs);
    // For IS NOT NULL (isNullType false), a value of 0 gives false == false, that is, true.
    return (value == null) == isNullType;
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Collections.singletonList(evaluation);
  }
}
