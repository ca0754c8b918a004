/*
 * Casts a child value to one fixed decimal type, whatever the child's own type is. The conversion
 * itself is left to DataType.convertValue.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class ToDecimal extends BaseScalarEvaluation {

  private static final long    serialVersionUID = -7106924059921583041L;
  private ScalarEvaluation     child;

  public ToDecimal(ScalarEvaluation child) {
    this.child = child;
    this.type = DataTypeFactory.instance.buildDecimal(23, 10);
  }

  @Override
  public Object eval(Object[] inputs) {
    Object value = child.eval(inputs);
    if (value == null) {
      return null;
    }

    // Null is returned above without calling the converter. Any other value is converted to the
    // buildDecimal(23, 10) type.
    return DataType.convertValue(this.type, value);
  }

  @Override
  protected List<ScalarEvaluation> getChild() {
    return Lists.newArrayList(this.child);
  }
}
