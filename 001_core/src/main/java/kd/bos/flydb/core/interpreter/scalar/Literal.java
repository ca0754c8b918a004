/*
 * Returns the same constant on every call regardless of the input row, with the type given at
 * construction.
 */
package kd.bos.flydb.core.interpreter.scalar;

import kd.bos.flydb.core.sql.type.DataType;

public class Literal extends BaseScalarEvaluation {
  private static final long serialVersionUID = -1976678927580525867L;
  private final Object value;

  public Literal(Object value, DataType type) {
    this.value = value;
    this.type = type;
  }

  @Override
  public Object eval(Object[] inputs) {
    return value;
  }
}
