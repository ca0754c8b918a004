/*
 * Reads one column from the input row at a fixed index and reports the type supplied at
 * construction. An index past the row's end throws ArrayIndexOutOfBoundsException.
 */
package kd.bos.flydb.core.interpreter.scalar;

import kd.bos.flydb.core.sql.type.DataType;

public class InputRef extends BaseScalarEvaluation {
  private static final long serialVersionUID = 7960016193094068752L;
  private final int index;

  public InputRef(int index, DataType type) {
    this.index = index;
    this.type = type;
  }

  @Override
  public Object eval(Object[] inputs) {
    return inputs[index];
  }
}
